/*
 * Full-screen map that marks one point with a pin and follows the device's location. The point
 * comes from the "X" and "Y" int extras in microdegrees, as checkinedDetail sends them; onResume
 * rebuilds the pin and a fresh location overlay each time the screen comes back, and onPause
 * switches location updates off again. Once the first fix arrives the map moves from the pin to
 * the device position.
 */
package activity.spot;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

import java.net.URL;
import java.util.List;

import jp.co.dorvalio.app.cydalin.R;

public class mapbrowser extends MapBaseActivity {

	/*==================== constants ====================*/

	static final int FP = LinearLayout.LayoutParams.FILL_PARENT;
	static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	static final int REQUEST_CAMERA = 999;
	static final int REQUEST_GALLERY = 0;

	// ------------------------------------------------------------------------

	/*==================== xml parts ====================*/

	LinearLayout editTextFirstLayout;
	LinearLayout editTextOpenLayout;
	LinearLayout nextlayout;

	Button spotImgBtn;
	Button checkinBtn;
	Button cameraBtn;
	Button mapLayout;
	Button moreBtn;

	ListView spot_list;
	ListView checkin_list;
	LinearLayout detailLayout;

	MapView				mapview;
	MapView				mapviewBig;
	/**
	 * Replaced on every onResume; onPause disables whichever instance is current.
	 */
	MyLocationOverlay	myLocationOverlay;
	MyLocationOverlay	myLocationOverlayBig;
	/**
	 * Kept as a field so the next onResume can remove this pin before adding a new one.
	 */
	PinItemizedOverlay	pinOverlay;
	GeoPoint			point;
	GeoPoint			pointBig;
	MapController		controller;
	MapController		controllerBig;
	
	TextView checkinAddress, checkinName, checkinDate;

	// ------------------------------------------------------------------------

	/*==================== params ====================*/

	LinearLayout.LayoutParams editTextParam;
	LinearLayout.LayoutParams mapLayoutParam;
	// ------------------------------------------------------------------------

	/*==================== variables ====================*/

	int editTextOpenFlag;
	int mapWidth;
	int mapHeight;
	int mapFlag;
	int flipperFlag;
	int displayHeight;
	int displayWidth;

	float density;

	protected String bestProvider;

	LayoutInflater inflater;
	Handler guiThreadHandler;

	checkinStatus[]		c;
	List<checkinStatus> list;
	checkinAdapter		cadapter;

	Animation inFromRightAnimation;
	Animation outToLeftAnimation;
	Animation inFromLeftAnimation;
	Animation outToRightAnimation;

	// ------------------------------------------------------------------------

	/*==================== view pager ====================*/

	ViewFlipper viewFlipper;
	TextView headerText;

	// ------------------------------------------------------------------------

	/*==================== temp ====================*/
	
	String[] names;
	String[] addresses;
	URL[] imgUrl;
	
	/**
	 * Pin coordinates in microdegrees from the intent; both default to 0, which puts the pin at
	 * latitude 0, longitude 0.
	 */
	int x;
	int y;
	double X;
	double Y;

	// ------------------------------------------------------------------------

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Map setup is done in onResume instead, so it is redone each time the screen comes back.
		setContentView(R.layout.map);
	}

	// ------------------------------------------------------------------------

	@Override
	public void onResume() {
		super.onResume();
		// Looked up again on each resume; it is the same view from the layout set in onCreate.
		mapview = (MapView)findViewById(R.id.map_big);
		
		mapview.requestLayout();
		controller = mapview.getController();
		// Zoom 16 is one step closer than the small map in checkinedDetail, which uses 15.
		controller.setZoom(16);
		Intent intent = this.getIntent();
		x = intent.getIntExtra("X", 0);
		y = intent.getIntExtra("Y", 0);
		// GeoPoint takes latitude first, so X is the latitude and Y the longitude.
		GeoPoint g = new GeoPoint(x, y);
		Drawable d = resizeDrawable();
		// The pin of the previous resume is dropped before the new one is added.
		mapview.getOverlays().remove(pinOverlay);
		pinOverlay = new PinItemizedOverlay(d);
		mapview.getOverlays().add(pinOverlay);
		pinOverlay.addPoint(g);
		// Removing the old location overlay before adding the new one keeps them from stacking up
		// over several resumes; on the first resume the field is still null and nothing is
		// removed.
		mapview.getOverlays().remove(myLocationOverlay);
		
		myLocationOverlay = new MyLocationOverlay(getApplicationContext(), mapview);
		// gpsとwifiを使う
		myLocationOverlay.enableMyLocation();
		// 現在地を一度だけ取得
		myLocationOverlay.runOnFirstFix(new Runnable() {
			public void run() {
				// Unlike checkinedDetail, which recentres on its check-in point, this moves the
				// map to the device position from the first fix.
				controller.animateTo(myLocationOverlay.getMyLocation());
			}
		});
		mapview.getOverlays().add(myLocationOverlay);
		mapview.invalidate();
		
	}
	
	// ------------------------------------------------------------------------
	
	@Override
    public void onPause() {
        super.onPause();
        // Stops the updates enabled in onResume; the overlay itself stays on the map until the
        // next onResume replaces it.
        myLocationOverlay.disableMyLocation();
    }
	
	protected boolean isRouteDisplayed() {
		return false;
	}
	private Drawable resizeDrawable(){
		// Same 60 by 60 pixel pin as in checkinedDetail, scaled without filtering.
		Bitmap bmp_resized = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin), 60, 60, false);
        return new BitmapDrawable(bmp_resized);
	}
}
