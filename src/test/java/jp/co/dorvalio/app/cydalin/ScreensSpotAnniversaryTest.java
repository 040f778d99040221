package jp.co.dorvalio.app.cydalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import activity.anniversary.anniversary;
import activity.anniversary.anniversary2;
import activity.anniversary.anniversary3;
import activity.anniversary.anniversary4;
import activity.anniversary.anniversary5;
import activity.anniversary.anniversary6;
import activity.spot.checkinedDetail;
import activity.spot.mapbrowser;
import activity.spot.spot;
import activity.spot.spot2;
import activity.spot.spot3;
import activity.spot.spot4;

import com.google.android.maps.MapView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each check-in and anniversary screen opens with its own layout, as its caller starts it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensSpotAnniversaryTest {

	@BeforeClass
	public static void server() throws Exception {
		StubServerProcess.ensureStarted();
	}

	/** The endpoint the splash screen stores, as the screens find it after launch. */
	@Before
	public void url() {
		RuntimeEnvironment.getApplication().getSharedPreferences("Cydalin", Context.MODE_PRIVATE).edit()
				.putString("url", "https://service.example/api/index.php/ServiceController/getServiceName").commit();
	}

	private static Intent intent(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	private static <T extends Activity> T open(Class<T> c, Intent intent, int viewId) {
		T a = Robolectric.buildActivity(c, intent).setup().get();
		assertNotNull(c.getSimpleName(), a.findViewById(viewId));
		assertFalse(c.getSimpleName(), a.isFinishing());
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void spotScreensOpen() {
		open(spot.class, intent(spot.class), R.id.checkin_list);
		assertTrue(open(spot2.class, intent(spot2.class).putExtra("id", 3), R.id.checkin_list)
				.findViewById(R.id.editText1) instanceof EditText);

		spot3 s3 = open(spot3.class, intent(spot3.class).putExtra("id", 3).putExtra("X", 35.6586)
				.putExtra("Y", 139.7454).putExtra("name", "Tower").putExtra("address", "Minato"), R.id.chekinBtn2);
		assertEquals("Tower", text(s3, R.id.spot_name));
		assertTrue(s3.findViewById(R.id.map) instanceof MapView);

		spot4 s4 = open(spot4.class, intent(spot4.class).putExtra("id", 3).putExtra("X", 35.6586)
				.putExtra("Y", 139.7454), R.id.checkinBtn);
		assertTrue(s4.findViewById(R.id.spot_name) instanceof EditText);

		checkinedDetail detail = open(checkinedDetail.class, intent(checkinedDetail.class)
				.putExtra("lat", 35.6586).putExtra("lng", 139.7454).putExtra("title", "Tower")
				.putExtra("date", "2024-05-03 10:00").putExtra("detail", "Nice view")
				.putExtra("chkpic", "").putExtra("chkpic_big", ""), R.id.map);
		assertEquals("Nice view", text(detail, R.id.checkin_comment));
		detail.findViewById(R.id.clearBtn).performClick();
		Intent big = Ui.started(detail, mapbrowser.class);
		assertEquals(35658600, big.getIntExtra("X", 0));
		open(mapbrowser.class, big, R.id.map_big);
	}

	@Test
	public void anniversaryScreensOpen() {
		anniversary cal = open(anniversary.class, intent(anniversary.class), R.id.calendar_layout);
		assertNotNull(cal.findViewById(R.id.talkBtn));
		int filled = 0;
		for (int i = 0; i < ((LinearLayout) cal.findViewById(R.id.c1)).getChildCount(); i++)
			filled += ((LinearLayout) ((LinearLayout) cal.findViewById(R.id.c1)).getChildAt(i)).getChildCount();
		assertTrue(filled > 0);

		anniversary2 add = open(anniversary2.class, intent(anniversary2.class).putExtra("year", 2024)
				.putExtra("month", 5).putExtra("day", 3), R.id.barbtn);
		assertEquals(add.getString(R.string.Anniversary2_0), text(add, R.id.text1));
		assertEquals("2024-05-03(FRI)", text(add, R.id.start_year));

		open(anniversary3.class, intent(anniversary3.class), R.id.iconBtn16);
		assertEquals("Spot 2024-5-3",
				text(open(anniversary4.class, intent(anniversary4.class).putExtra("date", "2024-5-3"), R.id.list), R.id.text1));
		assertEquals("Talk 2024-5-3",
				text(open(anniversary5.class, intent(anniversary5.class).putExtra("date", "2024-5-3"), R.id.list), R.id.text1));

		anniversary6 one = open(anniversary6.class, intent(anniversary6.class).putExtra("id", "7")
				.putExtra("uid", "1").putExtra("date", "2024-05-03").putExtra("time", "10:00")
				.putExtra("time2", "12:00").putExtra("allday", "1").putExtra("title", "Dinner")
				.putExtra("local", "Harbour").putExtra("memo", "Table for two").putExtra("icon", "4")
				.putExtra("mod", "0").putExtra("enddate", "2024-05-03")
				.putExtra("stateDayDate", "2024-05-03 10:00"), R.id.lockimg);
		assertEquals("2024-05-03(FRI) 10:00", text(one, R.id.start_year));
		shadowOf(one).clickMenuItem(0);
		anniversary2 edit = open(anniversary2.class, Ui.started(one, anniversary2.class), R.id.barbtn);
		assertEquals(edit.getString(R.string.anniversary_new_0), text(edit, R.id.text1));
		assertEquals("Dinner", text(edit, R.id.anniversary_title_edit));
		assertFalse(((CheckBox) edit.findViewById(R.id.check_allday)).isChecked());
	}

	@Test
	public void rowsAndDialogsInflate() {
		Context c = RuntimeEnvironment.getApplication();
		LayoutInflater inflater = LayoutInflater.from(c);
		View row = inflater.inflate(R.layout.spot_list, null);
		assertTrue(row.findViewById(R.id.spot_img).getParent() instanceof LinearLayout);
		assertTrue(row.findViewById(R.id.spot_comment) instanceof TextView);
		row = inflater.inflate(R.layout.check_in_list, null);
		assertTrue(row.findViewById(R.id.checkin_img) instanceof ImageView);
		row = inflater.inflate(R.layout.eventlist, null);
		assertTrue(row.findViewById(R.id.back) instanceof LinearLayout);
		assertTrue(row.findViewById(R.id.lock) instanceof ImageView);
		row = inflater.inflate(R.layout.self_chat, null);
		assertTrue(row.findViewById(R.id.self_pict).getParent() instanceof LinearLayout);
		row = inflater.inflate(R.layout.partner_chat, null);
		assertTrue(row.findViewById(R.id.back) instanceof LinearLayout);
		assertTrue(row.findViewById(R.id.partner_pict).getParent() instanceof LinearLayout);
		row = inflater.inflate(R.layout.calender_day, null);
		assertTrue(row instanceof LinearLayout && row.findViewById(R.id.spotimg) instanceof ImageView);
		assertTrue(inflater.inflate(R.layout.morebtn2, null).findViewById(R.id.moreBtn) instanceof Button);
		row = inflater.inflate(R.layout.timepicker, null);
		assertTrue(row.findViewById(R.id.timePicker1) instanceof TimePicker);
		assertTrue(row.findViewById(R.id.btnOK) instanceof Button);
	}
}
