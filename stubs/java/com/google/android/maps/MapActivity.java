// Stand-in for Google Maps API v1 (com.google.android.maps), which can't be had here: the map
// screens' base Activity. No tiles are drawn.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
