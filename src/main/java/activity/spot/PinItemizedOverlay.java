/*
 * Keeps a list of map points and shows one pin item for each. addPoint appends a point and calls
 * populate(), after which ItemizedOverlay reads size() and asks createItem for each index.
 */
package activity.spot;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Map overlay drawing the pin marker at each added point.
 */
public class PinItemizedOverlay extends ItemizedOverlay<PinOverlayItem> {
	/**
	 * The only state; items are rebuilt from these points on every createItem call.
	 */
	private List<GeoPoint> points = new ArrayList<GeoPoint>();

	public PinItemizedOverlay(Drawable defaultMarker) {
		super(defaultMarker);
	}

	@Override
	protected PinOverlayItem createItem(int i) {
		return new PinOverlayItem(points.get(i));
	}

	@Override
	public int size() {
		return points.size();
	}

	public void addPoint(GeoPoint point) {
		points.add(point);
		// Without populate() the overlay would keep drawing the old item count, and a new point
		// would never appear.
		populate();
	}
}
