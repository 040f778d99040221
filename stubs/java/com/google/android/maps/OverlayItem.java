// Stand-in for Google Maps API v1 (com.google.android.maps): one marked point of an ItemizedOverlay.
package com.google.android.maps;

public class OverlayItem {
	private final GeoPoint point;

	/**
	 * The title and snippet are dropped here, unlike Maps API v1, which returns them from getTitle
	 * and getSnippet.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
