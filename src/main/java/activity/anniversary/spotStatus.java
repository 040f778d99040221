/*
 * Holds one spot entry for spotAdapter: name, title, date, coordinates, bitmap, comment and two
 * URLs, each behind a plain getter and setter. spotAdapter reads the name, date, comment and
 * bitmap.
 */
package activity.anniversary;

import android.graphics.Bitmap;

public class spotStatus {

	private String spotName;
	private String spotTitle;
	private String date;
	/**
	 * Coordinates default to 0.0 until setlat and setlng are called.
	 */
	private double lat;
	private double lng;
	/**
	 * Exposed as getSpotImg and setSpotImg. Null means no picture and makes spotAdapter collapse
	 * the image view.
	 */
	private Bitmap spotBmp;
	private String spotComment;
	private String spotUrl;
	private String spotBigUrl;
	
	public String getSpotName() {
		
		return spotName;
	}
	
	public void setSpotName(String spotName) {
		
		this.spotName = spotName;
	}
	
	public String getSpotTitle() {
		
		return spotTitle;
	}
	
	public void setSpotTitle(String spotTitle) {
		
		this.spotTitle = spotTitle;
	}
	
	
	public String getDate() {
		
		return date;
	}
	
	public void setDate(String date) {
		
		this.date = date;
	}

	public Bitmap getSpotImg() {
		return spotBmp;
	}
	
	public void setSpotImg(Bitmap spotBmp) {
		
		this.spotBmp = spotBmp;
	}
	
	public void setSpotComment(String spotComment){
		this.spotComment = spotComment;
	}
	
	public String getSpotComment(){
		return spotComment;
	}
	
	public void setSpotUrl(String spotUrl){
		this.spotUrl = spotUrl;
	}
	
	public String getSpotUrl(){
		return spotUrl;
	}
	
	public void setSpotBigUrl(String spotBigUrl){
		this.spotBigUrl = spotBigUrl;
	}
	
	public String getSpotBigUrl(){
		return spotBigUrl;
	}
	
	public void setlat(double lat){
		this.lat = lat;
	}
	
	public double getlat(){
		return lat;
	}	
	
	public void setlng(double lng){
		this.lng = lng;
	}
	
	public double getlng(){
		return lng;
	}

		
}
