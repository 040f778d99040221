/*
 * Holds one Places search result for the check-in list. Latitude and longitude stay as the reply's
 * text, so a caller parses them when it needs numbers; the bitmap is the fetched icon.
 */
package activity.spot;

import android.graphics.Bitmap;

/**
 * One place found by the Places search: name, address, coordinates as the reply gives them and its
 * icon.
 */
class checkinStatus {
	private String checkInName;
	private String address;
	/**
	 * Kept as text exactly as received, for example "35.6".
	 */
	private String lat;
	private String lng;
	/**
	 * May be null when the icon could not be fetched, because network.doImage returns null on
	 * failure.
	 */
	private Bitmap bitmap;

	public String getCheckInName() {
		return checkInName;
	}
	public void setCheckInName(String checkInName) {
		this.checkInName = checkInName;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
