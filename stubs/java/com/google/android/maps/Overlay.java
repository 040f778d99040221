// Stand-in for Google Maps API v1 (com.google.android.maps): something drawn over a MapView.
package com.google.android.maps;

public abstract class Overlay {
}
