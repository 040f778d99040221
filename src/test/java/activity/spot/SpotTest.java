/*
 * Runs the check-in screens against the stub server that the @BeforeClass step starts, with a
 * paired couple signed in before each test. Tests seed check-ins through the server directly with
 * checkIn(), then drive the list (spot), detail (checkinedDetail), big map (mapbrowser), Places
 * search (spot2), place (spot3) and add (spot4) screens through Ui helpers. Location is faked by
 * pushing fixes into the shadow LocationManager and idling the main looper. Server replies arrive
 * asynchronously, so assertions on server-fed views come after a Ui.waitFor. The list keeps
 * polling until paused, so the controller is stored in listScreen and paused after each test.
 */
package activity.spot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import activity.anniversary.spotStatus;
import app.Cydalin.showImage;
import app.Rennomex.network.HttpMultipartRequest;
import app.Rennomex.network.network;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import jp.co.dorvalio.app.cydalin.Accounts;
import jp.co.dorvalio.app.cydalin.R;
import jp.co.dorvalio.app.cydalin.StubServerProcess;
import jp.co.dorvalio.app.cydalin.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Check-ins: the pair's list, a check-in's detail and map, and checking in through the Places search. */
@RunWith(RobolectricTestRunner.class)
public class SpotTest {

	/**
	 * A fixed point used as the phone's fix and as the position of most seeded check-ins.
	 */
	static final double LAT = 35.6812, LNG = 139.7671;
	/**
	 * Port 1 makes every request fail, which is how the alert tests reach the failure path.
	 */
	static final String UNREACHABLE = "https://service.example:1/api/index.php/ServiceController/getServiceName";
	/**
	 * The network alert in the pipe-joined form that Ui.dialogText returns, as compared in the
	 * failure tests.
	 */
	final String NETWORK_ALERT = Ui.string(R.string.dialog_1) + "|" + Ui.string(R.string.dialog_2);

	/**
	 * me is signed in on this device; partner only acts through server calls, so its check-ins
	 * reach the list as remote data.
	 */
	Context app = RuntimeEnvironment.getApplication();
	Accounts me, partner;
	/**
	 * Kept so stopPolling and the search test can pause and resume the same list instance.
	 */
	ActivityController<spot> listScreen;

	@BeforeClass
	public static void server() throws Exception {
		StubServerProcess.ensureStarted();
	}

	@Before
	public void pair() throws Exception {
		// couple() yields two accounts that are already paired, and signIn stores the first on the
		// device with the second's uid as its partner.
		Accounts[] c = Accounts.couple();
		me = c[0].signIn(app, c[1].uid);
		partner = c[1];
		// The network provider must be enabled, or fixes sent by fix() would not reach the app's
		// listeners.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	/** The list polls until it is paused. */
	@After
	public void stopPolling() {
		if (listScreen != null)
			listScreen.pause();
	}

	spot openList() {
		// setup() runs the list through create, start and resume, so its first request and its
		// polling start here.
		listScreen = Robolectric.buildActivity(spot.class).setup();
		return listScreen.get();
	}

	/** Opens the list and waits until its adapter counts that many rows, the "more" footer included. */
	spot openList(int rows) throws Exception {
		spot s = openList();
		// The adapter is null until the first reply arrives, so both checks are needed. With ten
		// check-ins per page, eleven seeded check-ins give 10 rows plus the footer, which is 11.
		Ui.waitFor(() -> list(s).getAdapter() != null && list(s).getAdapter().getCount() == rows);
		return s;
	}

	/** Checks in as the app does (11), with a picture of that size when given (12). */
	static void checkIn(Accounts a, String title, double lat, double lng, int picWidth) {
		// The reply's chkid names the new check-in; the picture upload that follows is keyed by
		// that id plus the _chk suffix.
		String chkid = network.JsonParse(a.call("action", "11", "chktitle", title, "chktext", title + "!",
				"chklat", Double.toString(lat), "chklng", Double.toString(lng), "chkid", ""), "chkid");
		// A width of 0 skips the upload. The tests use distinctive widths such as 40 so that a
		// thumbnail of that width must be the uploaded picture.
		if (picWidth > 0)
			new HttpMultipartRequest(Accounts.URL, chkid + "_chk", a.uid, "", 12,
					Bitmap.createBitmap(picWidth, 30, Bitmap.Config.ARGB_8888)).send();
	}

	/** The phone's location changes as the network provider reports it. */
	void fix(double lat, double lng) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// A current timestamp keeps the fix from being treated as stale.
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// Idling delivers the queued location callbacks before the caller asserts on the maps.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ListView list(Activity a) {
		return a.findViewById(R.id.checkin_list);
	}

	static spotStatus row(spot s, int i) {
		return (spotStatus) list(s).getAdapter().getItem(i);
	}

	/** The picture a row or screen shows, once it has one. */
	static Bitmap picture(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	static Bitmap thumbnail(spot s, int i) {
		ListView lv = list(s);
		// Builds a fresh row view through the adapter, so the result reflects the adapter's
		// current state rather than a recycled view.
		return picture((ImageView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.spot_img));
	}

	static GeoPoint pin(MapView map) {
		// Returns the first item of the first PinItemizedOverlay, or null when no pin overlay has
		// been added yet.
		for (Overlay o : map.getOverlays())
			if (o instanceof PinItemizedOverlay)
				return ((PinItemizedOverlay) o).getItem(0).getPoint();
		return null;
	}

	static GeoPoint point(double lat, double lng) {
		// GeoPoint takes microdegrees, so each coordinate is scaled by one million and truncated,
		// for example 35.6812 gives about 35,681,200. Expected values go through the same
		// conversion.
		return new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
	}

	/** The location updates asked for now, over all providers. */
	int locationRequests() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		int n = 0;
		// Summed over every provider, so 0 means no screen is listening on any of them.
		for (String p : lm.getAllProviders())
			n += shadowOf(lm).getLocationRequests(p).size();
		return n;
	}

	/** Whether the latest dialog is the one that says the check-in is done. */
	static boolean checkedIn() {
		// String.valueOf turns a missing title into the text "null", which never equals the
		// string, so a dialog without a title counts as not checked in.
		return Ui.dialog() != null && Ui.string(R.string.Spot3_1).equals(String.valueOf(shadowOf(Ui.dialog()).getTitle()));
	}

	@Test
	public void listShowsThePairsCheckinsPollsAndLoadsMore() throws Exception {
		// This seeds eleven check-ins, newest last: Mine, Place 1 to 9, then Pictured. The first
		// page holds the newest ten plus the footer.
		checkIn(me, "Mine", LAT, LNG, 0);
		for (int i = 1; i <= 9; i++)
			checkIn(partner, "Place " + i, LAT, LNG, 0);
		checkIn(partner, "Pictured", LAT, LNG, 40);
		spot s = openList(11);
		assertEquals("Pictured", row(s, 0).getSpotTitle());
		assertEquals("Place 9", row(s, 1).getSpotTitle());
		// Pictures load after the rows, so the test waits for a thumbnail 40 wide, which can only
		// be the one uploaded for Pictured.
		Ui.waitFor(() -> thumbnail(s, 0) != null && thumbnail(s, 0).getWidth() == 40);
		assertNull(thumbnail(s, 1));

		s.findViewById(R.id.moreBtn).performClick();
		// "More" appends the one older check-in (Mine), so the count goes from 11 to 12 with Mine
		// at index 10, just above the footer.
		Ui.waitFor(() -> list(s).getAdapter().getCount() == 12);
		assertEquals("Mine", row(s, 10).getSpotTitle());

		checkIn(partner, "Just now", LAT, LNG, 0);
		// Polling, not a reload, brings Just now to the top and shifts the rest down, for 13 rows
		// in all.
		Ui.waitFor(() -> row(s, 0).getSpotTitle().equals("Just now"));
		assertEquals("Pictured", row(s, 1).getSpotTitle());
		assertEquals(13, list(s).getAdapter().getCount());
	}

	@Test
	public void rowOpensDetailWithItsPictureAndMap() throws Exception {
		checkIn(partner, "Tower", 35.6586, 139.7454, 40);
		spot s = openList(2);
		// Position 0 opens the newest check-in, Tower.
		list(s).performItemClick(null, 0, 0);
		checkinedDetail d = Ui.follow(s, checkinedDetail.class);
		assertEquals("Tower", Ui.shown(d, R.id.chekin_name));
		// The detail shows the date exactly as the list row has it.
		assertEquals(row(s, 0).getDate(), Ui.shown(d, R.id.chekin_date));
		assertEquals("Tower!", Ui.shown(d, R.id.checkin_comment));
		Ui.waitFor(() -> picture(d.findViewById(R.id.imgView)) != null);
		MapView map = d.findViewById(R.id.map);
		assertEquals(point(35.6586, 139.7454), pin(map));
		fix(LAT, LNG);
		// A fix elsewhere leaves the small detail map centred on the check-in.
		assertEquals(point(35.6586, 139.7454), map.getMapCenter());

		d.findViewById(R.id.clearBtn_img).performClick();
		Intent big = Ui.started(d, showImage.class);
		// The big-picture screen receives the check-in's big-picture URL in its id extra.
		assertEquals(row(s, 0).getSpotBigUrl(), big.getStringExtra("id"));
		showImage image = Ui.start(showImage.class, big);
		Ui.waitFor(() -> picture(image.findViewById(R.id.img)) != null);

		d.findViewById(R.id.clearBtn).performClick();
		mapbrowser browser = Ui.follow(d, mapbrowser.class);
		MapView bigMap = browser.findViewById(R.id.map_big);
		assertEquals(point(35.6586, 139.7454), pin(bigMap));
		fix(35.66, 139.75);
		// Unlike the detail map, the big map recentres on the phone's fix.
		assertEquals(point(35.66, 139.75), bigMap.getMapCenter());
	}

	@Test
	public void detailOfACheckinWithoutPictureOpensNoImage() throws Exception {
		checkIn(partner, "Bare", LAT, LNG, 0);
		spot s = openList(2);
		list(s).performItemClick(null, 0, 0);
		checkinedDetail d = Ui.follow(s, checkinedDetail.class);
		d.findViewById(R.id.clearBtn_img).performClick();
		// Without a picture, tapping the image button starts no screen.
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void unreachableServerShowsTheNetworkAlert() throws Exception {
		// The failing URL is written to the preferences before the list opens, so the first
		// request already fails.
		app.getSharedPreferences("Cydalin", Context.MODE_PRIVATE).edit()
				.putString("url", "https://service.example:1/api/index.php/ServiceController/getServiceName").commit();
		openList();
		Ui.waitFor(() -> Ui.dialog() != null);
		assertEquals(app.getString(R.string.dialog_1) + "|" + app.getString(R.string.dialog_2), Ui.dialogText(Ui.dialog()));
	}

	@Test
	public void placeNearTheFixChecksInWithTextAndPhoto() throws Exception {
		spot s = openList();
		Ui.waitFor(() -> list(s).getAdapter() != null);
		s.findViewById(R.id.chekinBtn).performClick();
		spot2 search = Ui.follow(s, spot2.class);
		// The list is paused so that its polling stops while the search screen is in front; it is
		// resumed at the end of the test.
		listScreen.pause();

		fix(LAT, LNG);
		// The search waits for a fix before it lists places, which is why the fix comes first.
		Ui.waitFor(() -> list(search).getAdapter() != null);
		// For a fix at LAT and LNG, the search expects six rows, with Station Front Cafe first and
		// its image already attached.
		assertEquals(6, list(search).getAdapter().getCount());
		checkinStatus first = (checkinStatus) list(search).getAdapter().getItem(0);
		assertEquals("Station Front Cafe", first.getCheckInName());
		assertNotNull(first.getBitmap());

		EditText name = search.findViewById(R.id.editText1);
		name.setText("bake");
		// Enter submits the typed text as the search, narrowing the rows to the single match.
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Ui.waitFor(() -> list(search).getAdapter().getCount() == 1);
		list(search).performItemClick(null, 0, 0);
		Intent toPlace = Ui.started(search, spot3.class);
		spot3 place = Ui.start(spot3.class, toPlace);
		assertEquals("Marunouchi Bakery", Ui.shown(place, R.id.spot_name));
		assertEquals("2-4 Marunouchi, Chiyoda", Ui.shown(place, R.id.spot_adress));

		((EditText) place.findViewById(R.id.checkin_edit)).setText("Warm bread");
		place.findViewById(R.id.spot_img).performClick();
		// The first choice in the picture-source dialog asks for a gallery pick through
		// ACTION_GET_CONTENT.
		shadowOf(Ui.dialog()).clickOnItem(0);
		Intent pick = shadowOf(place).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri photo = Uri.parse("content://gallery.example/images/1");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The content resolver must be able to open the returned URI, or the screen would get no
		// photo to attach.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png.toByteArray()));
		shadowOf(place).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));

		place.findViewById(R.id.chekinBtn2).performClick();
		Ui.waitFor(SpotTest::checkedIn);
		Ui.press(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);
		// Robolectric does not pass spot3's result back on its own, so it is handed to the search,
		// which then finishes.
		shadowOf(search).receiveResult(toPlace, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
		assertTrue(search.isFinishing());

		listScreen.resume();
		Ui.waitFor(() -> list(s).getAdapter().getCount() == 2 && thumbnail(s, 0) != null
				&& thumbnail(s, 0).getWidth() == 266);
		assertEquals("Marunouchi Bakery", row(s, 0).getSpotTitle());
		assertEquals("Warm bread", row(s, 0).getSpotComment());
		// The stored latitude is the place's (35.6801), not the phone's fix (35.6812).
		assertEquals(35.6801, row(s, 0).getlat(), 0);
	}

	@Test
	public void addEntryChecksInANamedPlaceAtTheFix() throws Exception {
		spot2 search = Ui.start(spot2.class, new Intent(app, spot2.class).putExtra("id", 0));
		// The fix is given before the add screen opens so that the search has a location to hand
		// on.
		fix(LAT, LNG);
		Ui.menu(search, 1);
		spot4 add = Ui.follow(search, spot4.class);
		MapView map = add.findViewById(R.id.map);
		// The add screen listens on its own, so a fresh fix is needed before its map centres.
		fix(LAT, LNG);
		assertEquals(point(LAT, LNG), map.getMapCenter());

		add.findViewById(R.id.checkinBtn).performClick();
		// An empty place name is refused with this dialog before anything is sent.
		assertEquals("Cydalin|" + app.getString(R.string.Spot_3), Ui.dialogText(Ui.dialog()));
		Ui.press(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);
		// The server still holds no check-ins, which shows the refused attempt made no request.
		assertEquals("{}", partner.call("action", "9", "max", "10"));

		((EditText) add.findViewById(R.id.spot_name)).setText("Our bench");
		((EditText) add.findViewById(R.id.checkin_edit)).setText("By the river");
		add.findViewById(R.id.checkinBtn).performClick();
		Ui.waitFor(SpotTest::checkedIn);
		// The test reads entry "0" of the reply as the newest check-in.
		String latest = network.JsonParse(partner.call("action", "9", "max", "10"), "0");
		assertEquals("Our bench", network.JsonParse(latest, "chktitle"));
		assertEquals(Double.toString(LAT), network.JsonParse(latest, "chklat"));
		assertEquals(Double.toString(LNG), network.JsonParse(latest, "chklng"));
		// No photo was chosen, so chkpic is stored empty.
		assertEquals("", network.JsonParse(latest, "chkpic"));

		// Two rows: the new check-in plus the footer.
		spot s = openList(2);
		assertEquals("Our bench", row(s, 0).getSpotTitle());
		assertEquals("By the river", row(s, 0).getSpotComment());
	}

	@Test
	public void aPollBringsEveryNewCheckinAndMoreRepeatsNoRow() throws Exception {
		for (int i = 1; i <= 11; i++)
			checkIn(partner, "Place " + i, LAT, LNG, 0);
		spot s = openList(11);
		// The two new check-ins arrive after the first page is shown, so a single poll must bring
		// both, keeping their newest-first order.
		checkIn(partner, "Earlier", LAT, LNG, 0);
		checkIn(partner, "Just now", LAT, LNG, 0);
		Ui.waitFor(() -> list(s).getAdapter().getCount() == 13);
		assertEquals("Just now", row(s, 0).getSpotTitle());
		assertEquals("Earlier", row(s, 1).getSpotTitle());
		s.findViewById(R.id.moreBtn).performClick();
		// After polling has shifted the page, "more" must append only Place 1. The total of 14 (13
		// check-ins plus the footer) shows that no row is repeated.
		Ui.waitFor(() -> list(s).getAdapter().getCount() > 13);
		assertEquals("Place 1", row(s, 12).getSpotTitle());
		assertEquals(14, list(s).getAdapter().getCount());
	}

	/** After a failed first list, "more" and polling fill the list; a failed "more" shows the alert. */
	@Test
	public void listRecoversFromFailedRequests() throws Exception {
		checkIn(partner, "Late", LAT, LNG, 0);
		// Only the first list request fails; the good URL is restored once the alert appears.
		Ui.pref().edit().putString("url", UNREACHABLE).commit();
		spot s = openList();
		Ui.waitFor(() -> Ui.dialog() != null);
		Ui.pref().edit().putString("url", Accounts.URL).commit();
		s.findViewById(R.id.moreBtn).performClick();
		// "More" fills an empty list from the start: Late plus the footer makes 2 rows.
		Ui.waitFor(() -> list(s).getAdapter().getCount() == 2);
		checkIn(partner, "Newest", LAT, LNG, 0);
		Ui.waitFor(() -> row(s, 0).getSpotTitle().equals("Newest"));
		assertEquals("Late", row(s, 1).getSpotTitle());
		assertEquals(3, list(s).getAdapter().getCount());

		AlertDialog before = Ui.dialog();
		Ui.pref().edit().putString("url", UNREACHABLE).commit();
		s.findViewById(R.id.moreBtn).performClick();
		// The earlier alert is still the latest dialog, so the wait is for a different dialog
		// object.
		Ui.waitFor(() -> Ui.dialog() != before);
		assertEquals(NETWORK_ALERT, Ui.dialogText(Ui.dialog()));
	}

	/** A check-in the server never got shows the alert and leaves the screen open. */
	@Test
	public void failedCheckInShowsTheAlert() throws Exception {
		Ui.pref().edit().putString("url", UNREACHABLE).commit();
		// The add screen is started with X and Y extras instead of coming from the search.
		spot4 add = Ui.start(spot4.class, new Intent(app, spot4.class).putExtra("X", LAT).putExtra("Y", LNG));
		((EditText) add.findViewById(R.id.spot_name)).setText("Our bench");
		add.findViewById(R.id.checkinBtn).performClick();
		Ui.waitFor(() -> Ui.dialog() != null);
		assertEquals(NETWORK_ALERT, Ui.dialogText(Ui.dialog()));
		// The button stays enabled after the failure, so the user can try again.
		assertTrue(add.findViewById(R.id.checkinBtn).isEnabled());

		AlertDialog before = Ui.dialog();
		// The place screen is also started with X and Y extras, with no place data.
		spot3 place = Ui.start(spot3.class, new Intent(app, spot3.class).putExtra("X", LAT).putExtra("Y", LNG));
		place.findViewById(R.id.chekinBtn2).performClick();
		Ui.waitFor(() -> Ui.dialog() != before);
		assertEquals(NETWORK_ALERT, Ui.dialogText(Ui.dialog()));
		assertFalse(place.isFinishing());
	}

	/** The detail map centres on the check-in without a fix; the maps ask for the location only while shown. */
	@Test
	public void mapsCentreOnTheCheckinAndStopTheLocationWhenHidden() throws Exception {
		ActivityController<checkinedDetail> detail = Robolectric.buildActivity(checkinedDetail.class,
				new Intent(app, checkinedDetail.class).putExtra("lat", LAT).putExtra("lng", LNG)
						.putExtra("chkpic", "").putExtra("chkpic_big", "")).setup();
		// The map is centred on the check-in's extras before any fix has been given.
		assertEquals(point(LAT, LNG), ((MapView) detail.get().findViewById(R.id.map)).getMapCenter());
		detail.pause();
		// Pausing removes every location request, and resuming registers one again.
		assertEquals(0, locationRequests());
		detail.resume();
		assertTrue(locationRequests() > 0);
		detail.pause();

		ActivityController<spot3> place = Robolectric.buildActivity(spot3.class, new Intent(app, spot3.class)).setup();
		// Ui.menu with 0 on the place screen is followed by a pause, which must also leave no
		// location requests.
		Ui.menu(place.get(), 0);
		place.pause();
		assertEquals(0, locationRequests());
	}

	@Test
	public void refreshWithTheLocationOffKeepsTheSearch() throws Exception {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With both providers disabled, the refresh has no location source.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		spot2 search = Ui.start(spot2.class, new Intent(app, spot2.class));
		Ui.menu(search, 0);
		// The search screen stays open rather than finishing.
		assertFalse(search.isFinishing());
	}
}
