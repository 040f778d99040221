/*
 * Holds one event row for the day list that eventAdapter fills; all values are stored as given,
 * and the tests read the start time and title back to check what a day lists. The mod value
 * decides whether the row shows a lock.
 */
package activity.anniversary;

import android.graphics.drawable.Drawable;

/**
 * One event row of a day's list: its start time, title, icon and mod ("0" shared, "1" private).
 */
class eventStatus {
	/**
	 * Start time text; for an all-day event it is empty, so a row reads as " Title".
	 */
	private String eventDate;
	private String eventName;
	private Drawable eventIcon;
	/**
	 * "0" for an event shared with the partner, "1" for a private one.
	 */
	private String mod;

	public String getEventDate() {
		return eventDate;
	}
	public void setEventDate(String eventDate) {
		this.eventDate = eventDate;
	}
	public String getEventName() {
		return eventName;
	}
	public void setEventName(String eventName) {
		this.eventName = eventName;
	}
	public Drawable getEventIcon() {
		return eventIcon;
	}
	public void setEventIcon(Drawable eventIcon) {
		this.eventIcon = eventIcon;
	}
	public String getMod() {
		return mod;
	}
	public void setMod(String mod) {
		this.mod = mod;
	}
}
