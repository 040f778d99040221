/*
 * Holds one chat message for chatAdapter: sender flag, face drawable, text, date and an optional
 * bitmap, plus an image URL and display metrics, each behind plain accessors.
 */
package activity.anniversary;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class chatStatus {

	// 1: message from the partner, 0: own message
	private int chatWho;
	
	private Drawable chatFace;
	private String chatDetail;
	private String chatDate;
	private String imgUrl;
	/**
	 * Null when the message has no picture; chatAdapter resizes the image view only for a non-null
	 * bitmap.
	 */
	private Bitmap chatImg;
	
	/**
	 * Stored together with density through setDispHeight, setDispWidth and setDensity; chatAdapter
	 * does not read them.
	 */
	private int displayWidth;
	private int displayHeight;
	
	private float density;
	
	public String getChatDetail() {
		return chatDetail;
	}
	
	public void setChatDetail(String chatDetail) {
		this.chatDetail = chatDetail;
	}
	
	public String getChatDate() {
		return chatDate;
	}
	
	public void setChatDate(String chatDate) {
		this.chatDate = chatDate;
	}
	
	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String Url) {
		this.imgUrl = Url;
	}
	
	public Drawable getChatFace() {
		return chatFace;
	}

	public void setChatFace(Drawable chatFace) {
		this.chatFace = chatFace;
	}
	
	public Bitmap getChatImg() {
		return chatImg;
	}

	public void setChatImg(Bitmap chatImg) {
		this.chatImg = chatImg;
	}
	
	public int getChatWho(){
		return chatWho;
	}
	
	public void setChatWho(int chatWho){
		this.chatWho = chatWho;
	}
	
	public void setDispHeight(int Height){
		displayHeight = Height;
	}
	
	public int getDisplayHeight(){
		return displayHeight;
	}
	
	public void setDispWidth(int Width){
		displayWidth = Width;
	}
	
	public int getDisplayWidth(){
		return displayWidth;
	}
	
	public void setDensity(float densi){
		density = densi;
	}
	
	public float getDensity(){
		return density;
	}
}
