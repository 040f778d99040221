// Stand-in for Google Maps API v1 (com.google.android.maps): moves and zooms its MapView.
package com.google.android.maps;

public class MapController {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;

	public void setZoom(int zoomLevel) {
		zoom = zoomLevel;
	}

	public void animateTo(GeoPoint point) {
		if (point != null)
			center = point;
	}
}
