/*
 * Shows one check-in: its title, date and comment from the starting intent, a small map centred on
 * its coordinates with a pin, and a thumbnail fetched off the UI thread. onCreate fills the texts
 * and builds the map through setDetail, which also creates the location overlay that onResume and
 * onPause then switch on and off, so setDetail has to run before the first onResume. One button
 * opens mapbrowser on the same point and another opens showImage with the large picture URL.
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.Cydalin.showImage;
import app.Rennomex.network.network;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

import java.net.URL;
import java.util.List;

import jp.co.dorvalio.app.cydalin.R;

public class checkinedDetail extends MapBaseActivity implements View.OnClickListener {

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

	ImageView	img;

	Button spotImgBtn;
	Button checkinBtn;
	Button cameraBtn;
	Button mapLayout;
	Button moreBtn;
	Button clearBtn;
	Button clearBtn2;

	ListView spot_list;
	ListView checkin_list;
	LinearLayout detailLayout;

	MapView				mapview;
	MapView				mapviewBig;
	MyLocationOverlay	myLocationOverlay;
	GeoPoint			point;
	GeoPoint			pointBig;
	MapController		controller;
	MapController		controllerBig;
	
	TextView checkinAddress, checkinName, checkinDate, checkInName, checkInDate, checkInComment;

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
	 * URL of the large picture, from the "chkpic_big" extra; an empty value makes clearBtn2 do
	 * nothing.
	 */
	String imgurl;
	
	/**
	 * Check-in latitude and longitude in microdegrees, as GeoPoint expects; set in setDetail and
	 * passed on to mapbrowser.
	 */
	int x;
	int y;
	/**
	 * The same coordinates in degrees, as read from the intent.
	 */
	double X;
	double Y;
	
	int chkId;
	int lat;
	int lng;
	
	/**
	 * Created on the UI thread in onResume, so runnables posted to it from the download thread run
	 * on the UI thread.
	 */
	Handler imgHandler;

	// ------------------------------------------------------------------------

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.check_in_detail2);
		checkInName = (TextView) findViewById(R.id.chekin_name);
		checkInDate = (TextView) findViewById(R.id.chekin_date);
		checkInComment = (TextView) findViewById(R.id.checkin_comment);
		// setDetail runs before img and the buttons are bound; it uses only the three text views
		// above.
		setDetail();
		img = (ImageView)findViewById(R.id.imgView);
		clearBtn = (Button)findViewById(R.id.clearBtn);
		clearBtn.setOnClickListener(this);
		clearBtn2 = (Button)findViewById(R.id.clearBtn_img);
		clearBtn2.setOnClickListener(this);
		// onClick calls equals on this value, so the extra is expected to be present in the
		// intent.
		imgurl = this.getIntent().getStringExtra("chkpic_big");
		img.setOnClickListener(this);
	}

	// ------------------------------------------------------------------------

	@Override
	public void onResume() {
		super.onResume();
		// Location updates run only while the screen shows; onPause stops them.
		myLocationOverlay.enableMyLocation();
		final String url = this.getIntent().getStringExtra("chkpic");
		imgHandler = new Handler();
		// The "chkpic" extra is expected to be set; an empty string skips the download and leaves
		// the image view as the layout defines it.
		if (!url.equals("")){
			new Thread(new Runnable(){
				public void run(){
					// The network fetch runs on the worker thread; only the setImageBitmap call is
					// posted back, since views may be touched only from the UI thread.
					final Bitmap bmp = network.doImage(url);
					imgHandler.post(new Runnable(){
						public void run(){
							img.setImageBitmap(bmp);
						}
					});
				}
			}).start();
		}
	}
	
	// ------------------------------------------------------------------------
	
	@Override
    public void onPause() {
        super.onPause();
        // Stops the location updates started in setDetail and onResume.
        myLocationOverlay.disableMyLocation();
    }
	
	protected boolean isRouteDisplayed() {
		return false;
	}
	private void setDetail(){
		Intent intent = this.getIntent();
		checkInName.setText(intent.getStringExtra("title"));
		checkInDate.setText(intent.getStringExtra("date"));
		checkInComment.setText(intent.getStringExtra("detail"));

		// Missing extras default to 0, which also keeps the pin off the map below.
		X = intent.getDoubleExtra("lat", 0);
		Y = intent.getDoubleExtra("lng", 0);

		// Degrees times one million, truncated toward zero: 35.5 becomes 35500000 and -0.25
		// becomes -250000.
		x = (int)(X*1E6);
		y = (int)(Y*1E6);
		
		MapView mapview = (MapView)findViewById(R.id.map);
		
		
		mapview.requestLayout();
		controller = mapview.getController();
		controller.setZoom(15);
		// setDetail is called only from onCreate, and at that point the field is still null, so
		// this removal finds nothing.
		mapview.getOverlays().remove(myLocationOverlay);
		// Made final so the first-fix runnable can use it. The map centres on the check-in point
		// now, with or without a fix, and again once a fix arrives, not on the device position.
		final GeoPoint g2 = new GeoPoint(x, y);
		controller.animateTo(g2);
		// This is the instance that onResume enables and onPause disables.
		myLocationOverlay = new MyLocationOverlay(getApplicationContext(), mapview);
		// gpsとwifiを使う
		myLocationOverlay.enableMyLocation();
		// 現在地を一度だけ取得
		myLocationOverlay.runOnFirstFix(new Runnable() {
			public void run() {
				controller.animateTo(g2);
			}
		});
		mapview.getOverlays().add(myLocationOverlay);
		mapview.invalidate();
		
		// Both coordinates must be non-zero for a pin, so a point exactly on the equator or the
		// prime meridian gets none.
		if (x != 0 && y != 0) {
			//show pin
	        
	        Drawable d = resizeDrawable();        
	        PinItemizedOverlay pinOverlay = new PinItemizedOverlay(d);
			mapview.getOverlays().add(pinOverlay);
			GeoPoint g = new GeoPoint(x, y);
			pinOverlay.addPoint(g);
		}
	}
	private Drawable resizeDrawable(){
		// Decodes the pin drawable and scales it to 60 by 60 pixels without filtering; the size is
		// in raw pixels, so it does not follow screen density.
		Bitmap bmp_resized = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin), 60, 60, false);
        return new BitmapDrawable(bmp_resized);
	}
	
	public void onClick(View v){
		if (v == clearBtn){
			Intent intent = new Intent(this, mapbrowser.class);
			// Passes the microdegree ints, which mapbrowser reads back with getIntExtra.
			intent.putExtra("X", x);
			intent.putExtra("Y", y);
			startActivityForResult(intent, 1);
		}else if (v == clearBtn2){
			// An empty large-picture URL makes this button do nothing.
			if (!imgurl.equals("")){
				Intent intent = new Intent(this, showImage.class);
				intent.putExtra("id", imgurl);
				startActivityForResult(intent,1);
			}
		}
	}
}
