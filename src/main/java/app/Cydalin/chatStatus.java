/*
 * Carries the data for one chat entry as plain mutable fields, each with a getter and a setter:
 * message text, date text, a face drawable, an image bitmap with its URL, an int chatWho, and
 * display height, width and density. Nothing is checked or derived here. Each getter returns what
 * its setter last stored, and fields never set stay null or zero.
 */
package app.Cydalin;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

class chatStatus {
	private String chatDetail;	
	private String chatDate;	
	private Drawable chatFace;
	private Bitmap chatImg;
	private String imgUrl;
	private int chatWho;
	private int displayHeight;
	private int displayWidth;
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
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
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
	public int getChatWho() {
		return chatWho;
	}
	public void setChatWho(int chatWho) {
		this.chatWho = chatWho;
	}
	
	/**
	 * The display setters are named setDisp..., while their getters use the full getDisplay...
	 * names.
	 */
	public void setDispHeight( int dispHeight){
		this.displayHeight = dispHeight;
	}
	public int getDisplayHeight(){
		return this.displayHeight;
	}
	public void setDispWidth( int dispWidth){
		this.displayWidth = dispWidth;
	}
	public int getDisplayWidth(){
		return this.displayWidth;
	}
	public void setDensity( float density){
		this.density = density;
	}
	public float getDensity(){
		return this.density;
	}
	
}
