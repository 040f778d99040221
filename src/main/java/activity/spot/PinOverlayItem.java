/*
 * Map overlay item placed at one point, with empty title and snippet.
 */
package activity.spot;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class PinOverlayItem extends OverlayItem {
		public PinOverlayItem(GeoPoint point) {
			super(point, "", "");
		}
}
