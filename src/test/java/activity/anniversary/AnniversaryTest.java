/*
 * Robolectric tests of the calendar screens against a stub server that holds a fresh couple of
 * accounts for each test. Each test seeds data through account calls, opens anniversary signed in
 * as one partner, and drives taps, swipes, menus, pickers and dialogs through the Ui helpers. They
 * check the month grid, the day marks, the day list, the talk and spot screens, and the add, edit
 * and delete flows. Most checks wait with Ui.waitFor, because the screens load on background
 * threads.
 */
package activity.anniversary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.dorvalio.app.cydalin.Accounts;
import jp.co.dorvalio.app.cydalin.R;
import jp.co.dorvalio.app.cydalin.StubServerProcess;
import jp.co.dorvalio.app.cydalin.Ui;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The month grid with its day marks, a day's events, and new, edited and deleted events. */
@RunWith(RobolectricTestRunner.class)
public class AnniversaryTest {
	/**
	 * Read once per class, so every test uses the same "today" even if the run crosses midnight.
	 */
	private static final LocalDate TODAY = LocalDate.now();

	private Accounts me, partner;
	private ActivityController<anniversary> screen;
	private anniversary cal;

	@BeforeClass
	public static void server() throws Exception {
		StubServerProcess.ensureStarted();
	}

	@Before
	public void couple() throws Exception {
		// A new pair for each test keeps one test's events and messages out of another's.
		Accounts[] c = Accounts.couple();
		me = c[0];
		partner = c[1];
	}

	/**
	 * Signs in with the partner's uid, builds the screen, and returns once the list has an
	 * adapter, which means the first load has finished.
	 */
	private void open(Accounts who, Accounts other) throws InterruptedException {
		who.signIn(RuntimeEnvironment.getApplication(), other.uid);
		screen = Robolectric.buildActivity(anniversary.class).setup();
		cal = screen.get();
		Ui.waitFor(() -> ((ListView) cal.findViewById(R.id.list)).getAdapter() != null);
	}

	/** The cell of a day of the shown month, counted from the Sunday column of the first row. */
	private View cell(YearMonth ym, int day) {
		// DayOfWeek runs from Monday 1 to Sunday 7, so % 7 puts Sunday in column 0. If the 1st is
		// a Wednesday (3), day 10 gives k = 3 + 9 = 12: row 1, column 5.
		int k = ym.atDay(1).getDayOfWeek().getValue() % 7 + day - 1;
		return ((ViewGroup) ((ViewGroup) cal.findViewById(R.id.calender)).getChildAt(k / 7)).getChildAt(k % 7);
	}

	/**
	 * Returns the resource id behind the given mark image on a day of the current month, or 0 when
	 * the image is empty.
	 */
	private int mark(int day, int imageId) {
		Drawable d = ((ImageView) cell(YearMonth.from(TODAY), day).findViewById(imageId)).getDrawable();
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	private static int res(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	private void assertMonth(YearMonth ym) {
		assertEquals(Integer.toString(ym.getYear()), ((TextView) cal.findViewById(R.id.year)).getText().toString());
		assertEquals(Integer.toString(ym.getMonthValue()), ((TextView) cal.findViewById(R.id.month)).getText().toString());
		int first = ym.atDay(1).getDayOfWeek().getValue() % 7;
		ViewGroup grid = (ViewGroup) cal.findViewById(R.id.calender);
		// Five rows hold 35 cells. A month starting on a Friday (5) with 31 days needs 36, so it
		// needs six rows.
		assertEquals(first + ym.lengthOfMonth() > 35 ? 6 : 5, grid.getChildCount());
		for (int day = 1; day <= ym.lengthOfMonth(); day++) {
			TextView t = (TextView) cell(ym, day).findViewById(R.id.day);
			assertEquals(Integer.toString(day), t.getText().toString());
			// Sundays must be drawn in opaque red and no other day may be; the date label names
			// the failing cell.
			assertEquals(ym + "-" + day, ym.atDay(day).getDayOfWeek().getValue() == 7, t.getCurrentTextColor() == 0xFFFF0000);
			boolean today = ym.atDay(day).equals(TODAY);
			// Only today's cell has the calendar_today background.
			assertEquals(ym + "-" + day, today, res(cell(ym, day).getBackground()) == R.drawable.calendar_today);
		}
	}

	/**
	 * Dragging from x = 5 to the right shows the previous month, and dragging from x = 300 to the
	 * left shows the next; the tests rely on that direction.
	 */
	private void swipe(float dx) {
		View v = cal.findViewById(R.id.cal10);
		long t = SystemClock.uptimeMillis();
		float x = dx > 0 ? 5 : 300;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, 5, 0));
		// Runs anything the gesture posted to the main looper before the grid is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns "time title" for each real event row, skipping items that are not eventStatus, such
	 * as the footer; an all-day event has an empty time, so it appears as " Title".
	 */
	private List<String> listed() {
		ListView list = (ListView) cal.findViewById(R.id.list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof eventStatus) {
				eventStatus e = (eventStatus) list.getAdapter().getItem(i);
				out.add(e.getEventDate() + " " + e.getEventName());
			}
		return out;
	}

	private void tapDay(int day) {
		cell(YearMonth.from(TODAY), day).performClick();
	}

	/**
	 * Waits for the list to match and, on timeout, compares once more so that the failure message
	 * shows the actual rows.
	 */
	private void assertListed(String expected) throws InterruptedException {
		try {
			Ui.waitFor(() -> listed().toString().equals(expected));
		} catch (AssertionError e) {
			assertEquals(expected, listed().toString());
		}
	}

	/**
	 * tskallday is sent as "0" when stime is empty and "1" otherwise; the event starts and ends on
	 * the same day.
	 */
	private String event(Accounts who, String day, String stime, String etime, String title, String icon, String mod) {
		return who.call("action", "19", "tskid", "", "tskdate", day, "enddate", day, "tskallday", stime.isEmpty() ? "0" : "1",
				"tskstime", stime, "tsketime", etime, "tsktitle", title, "tsklocal", "", "tskmemo", "", "tskicon", icon, "tskmod", mod);
	}

	private static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	private static void pickTime(View field, int hour, int minute) {
		field.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		TimePicker p = (TimePicker) d.findViewById(R.id.timePicker1);
		p.setHour(hour);
		p.setMinute(minute);
		d.findViewById(R.id.btnOK).performClick();
	}

	/**
	 * DatePickerDialog months start at 0, hence the -1.
	 */
	private static void pickDate(View field, LocalDate date) {
		field.performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		Ui.press(d, DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * The save button is disabled while the save runs, so waiting for it to be enabled again means
	 * the reply has arrived and the confirmation dialog is shown; pressing OK must finish the
	 * editor.
	 */
	private static void save(anniversary2 add) throws InterruptedException {
		add.findViewById(R.id.barbtn).performClick();
		Ui.waitFor(() -> add.findViewById(R.id.barbtn).isEnabled());
		assertEquals(add.getString(R.string.Anniversary2_1), shadowOf(Ui.dialog()).getTitle());
		Ui.press(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(add.isFinishing());
	}

	@Test
	public void gridMovesByArrowsSwipesAndMenu() throws Exception {
		open(me, partner);
		YearMonth now = YearMonth.from(TODAY);
		assertMonth(now);
		cal.findViewById(R.id.next_month).performClick();
		assertMonth(now.plusMonths(1));
		swipe(200);
		assertMonth(now);
		swipe(200);
		assertMonth(now.minusMonths(1));
		cal.findViewById(R.id.before_month).performClick();
		assertMonth(now.minusMonths(2));
		swipe(-200);
		assertMonth(now.minusMonths(1));
		Ui.menu(cal, 3);
		assertMonth(now);
	}

	@Test
	public void dayShowsMarksEventsTalkAndCheckIns() throws Exception {
		// The partner's message and check-in for today should give today its chat and spot marks.
		partner.call("action", "5", "face", "3", "msg", "See you at eight");
		partner.call("action", "11", "chktitle", "Harbour Cafe", "chktext", "Lovely tea", "chklat", "35.6", "chklng", "139.7");
		event(me, TODAY.toString(), "", "", "Anniversary", "3", "0");
		event(partner, TODAY.toString(), "10:00", "11:00", "Flowers", "7", "0");
		open(me, partner);
		int d = TODAY.getDayOfMonth();
		// The spot mark is awaited first, because it comes from the slowest load; the other marks
		// are checked once it is present.
		Ui.waitFor(() -> mark(d, R.id.spotimg) == R.drawable.pinkd);
		// The partner's timed event fills the first event slot, and the all-day event fills the
		// second.
		assertEquals(R.drawable.event_7_small, mark(d, R.id.eventimg1));
		assertEquals(R.drawable.event_3_small, mark(d, R.id.eventimg2));
		assertEquals(R.drawable.blue, mark(d, R.id.chatimg));
		// Picks another day of the same month whatever today's date is: day 2 when today is the
		// 1st, otherwise day 1.
		int other = d == 1 ? 2 : 1;
		assertEquals(0, mark(other, R.id.eventimg1) + mark(other, R.id.chatimg) + mark(other, R.id.spotimg));
		assertListed("[10:00 Flowers,  Anniversary]");

		tapDay(other);
		assertEquals(R.drawable.fang2, res(cell(YearMonth.from(TODAY), other).getBackground()));
		assertListed("[]");
		((ListView) cal.findViewById(R.id.list)).performItemClick(null, 0, 0);
		assertNull("the footer opened an event", shadowOf(cal).getNextStartedActivity());
		tapDay(d);
		assertListed("[10:00 Flowers,  Anniversary]");

		// The talk and spot headers use the date without zero padding, for example 2026-5-9.
		String date = TODAY.getYear() + "-" + TODAY.getMonthValue() + "-" + d;
		cal.findViewById(R.id.talkBtn).performClick();
		anniversary5 talk = Ui.follow(cal, anniversary5.class);
		assertEquals("Talk " + date, ((TextView) talk.findViewById(R.id.text1)).getText().toString());
		Ui.waitFor(() -> Ui.screenText(talk.findViewById(R.id.list)).contains("See you at eight"));
		cal.findViewById(R.id.spotBtn).performClick();
		anniversary4 spots = Ui.follow(cal, anniversary4.class);
		assertEquals("Spot " + date, ((TextView) spots.findViewById(R.id.text1)).getText().toString());
		Ui.waitFor(() -> Ui.screenText(spots.findViewById(R.id.list)).contains("Lovely tea"));
	}

	@Test
	public void dayWithoutReplyShowsTheNetworkAlert() throws Exception {
		open(me, partner);
		// Lets the first load end before the url is changed, so only the tap's load sees the
		// unreachable server.
		Ui.waitFor(() -> !cal.thread.isAlive());
		// A host on port 1 cannot answer, so the day load gets an empty reply.
		Ui.pref().edit().putString("url", "https://calendar-service.example:1/").commit();
		tapDay(TODAY.getDayOfMonth());
		Ui.waitFor(() -> Ui.dialog() != null);
		assertEquals(Ui.string(R.string.dialog_1) + "|" + Ui.string(R.string.dialog_2), Ui.dialogText(Ui.dialog()));
	}

	@Test
	public void recycledRowShowsTheLockOfAPrivateEvent() {
		// Builds the adapter directly, with no screen.
		eventStatus shared = new eventStatus(), unshared = new eventStatus();
		shared.setMod("0");
		unshared.setMod("1");
		eventAdapter rows = new eventAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(shared, unshared));
		// The row made for the shared event at position 0 is reused for the private one, so the
		// lock must be made visible again on the recycled view.
		View row = rows.getView(1, rows.getView(0, null, null), null);
		assertEquals(255, ((ImageView) row.findViewById(R.id.lock)).getImageAlpha());
	}

	@Test
	public void newEventIsSavedAndShownOnItsDays() throws Exception {
		open(me, partner);
		// Day 2 is selected first, so the new event starts on that day.
		tapDay(2);
		Ui.menu(cal, 2);
		anniversary2 add = Ui.follow(cal, anniversary2.class);
		((EditText) add.findViewById(R.id.anniversary_title_edit)).setText("Trip");
		((EditText) add.findViewById(R.id.anniversary_spot_edit)).setText("Lake");
		add.findViewById(R.id.iconChoiceLayout).performClick();
		// The icon chooser is started by hand from the recorded intent, and its result is fed back
		// with receiveResult, as the system would.
		Intent choose = Ui.started(add, anniversary3.class);
		anniversary3 icons = Ui.start(anniversary3.class, choose);
		icons.findViewById(R.id.iconBtn5).performClick();
		shadowOf(add).receiveResult(choose, Activity.RESULT_OK, shadowOf(icons).getResultIntent());
		assertEquals(R.drawable.event_5_small, res(((ImageView) add.findViewById(R.id.event_icon)).getDrawable()));
		pickTime(add.findViewById(R.id.start_time), 9, 5);
		pickTime(add.findViewById(R.id.end_time), 18, 30);
		// An end date of day 3 makes the event span days 2 and 3, so both cells must show its
		// icon.
		pickDate(add.findViewById(R.id.end_year), TODAY.withDayOfMonth(3));
		save(add);

		// Pause and resume make the screen reload the list.
		screen.pause().resume();
		// Hours are shown without padding and minutes with it, so 9:05 appears.
		assertListed("[9:05 Trip]");
		Ui.menu(cal, 0);
		Ui.waitFor(() -> mark(3, R.id.eventimg1) != 0);
		assertEquals(R.drawable.event_5_small, mark(2, R.id.eventimg1));
		assertEquals(R.drawable.event_5_small, mark(3, R.id.eventimg1));
		tapDay(3);
		assertListed("[9:05 Trip]");

		// The same event must not appear when the partner opens the calendar.
		open(partner, me);
		tapDay(3);
		assertListed("[]");
	}

	@Test
	public void newEventChecksTitleDatesAndTimes() {
		// The date extras set the start date to 2026-5-10 without a server round trip.
		anniversary2 add = Ui.start(anniversary2.class, new Intent(RuntimeEnvironment.getApplication(), anniversary2.class)
				.putExtra("year", 2026).putExtra("month", 5).putExtra("day", 10));
		View saveBtn = add.findViewById(R.id.barbtn);
		pickTime(add.findViewById(R.id.start_time), 9, 0);
		// Each save attempt changes one input and expects a different alert, so the checks run in
		// a fixed order.
		saveBtn.performClick();
		assertEquals(add.getString(R.string.Anniversary2_6), message(Ui.dialog()));

		add.findViewById(R.id.check_allday).performClick();
		pickDate(add.findViewById(R.id.end_year), LocalDate.of(2026, 5, 10));
		saveBtn.performClick();
		assertEquals(add.getString(R.string.Anniversary2_4), message(Ui.dialog()));

		((EditText) add.findViewById(R.id.anniversary_title_edit)).setText("Picnic");
		// An end date one day before the start must be refused, and the editor must stay open.
		pickDate(add.findViewById(R.id.end_year), LocalDate.of(2026, 5, 9));
		saveBtn.performClick();
		assertEquals(add.getString(R.string.Anniversary2_5), message(Ui.dialog()));
		assertFalse(add.isFinishing());
	}

	@Test
	public void eventIsShownAndEdited() throws Exception {
		// A private event written by me still appears in my own list.
		event(me, TODAY.toString(), "19:00", "21:00", "Dinner", "4", "1");
		open(me, partner);
		assertListed("[19:00 Dinner]");
		ListView list = (ListView) cal.findViewById(R.id.list);
		list.performItemClick(null, 0, 0);
		anniversary6 one = Ui.follow(cal, anniversary6.class);
		assertEquals("Dinner", ((TextView) one.findViewById(R.id.text1)).getText().toString());
		assertTrue(((TextView) one.findViewById(R.id.start_year)).getText().toString().startsWith(TODAY.toString()));
		assertTrue(((TextView) one.findViewById(R.id.start_year)).getText().toString().endsWith(" 19:00"));

		// Menu item 0 of the detail screen opens the editor filled with the event's values.
		Ui.menu(one, 0);
		anniversary2 edit = Ui.follow(one, anniversary2.class);
		EditText title = (EditText) edit.findViewById(R.id.anniversary_title_edit);
		assertEquals("Dinner", title.getText().toString());
		title.setText("Late dinner");
		pickTime(edit.findViewById(R.id.start_time), 20, 15);
		save(edit);

		screen.pause().resume();
		assertListed("[20:15 Late dinner]");
	}

	@Test
	public void onlyTheWriterDeletesAndUnsharedStaysPrivate() throws Exception {
		// The partner's private event must stay out of my list, while the partner's shared one is
		// listed.
		event(partner, TODAY.toString(), "", "", "Surprise", "2", "1");
		event(partner, TODAY.toString(), "", "", "Concert", "9", "0");
		event(me, TODAY.toString(), "", "", "Cinema", "6", "0");
		open(me, partner);
		assertListed("[ Cinema,  Concert]");
		ListView list = (ListView) cal.findViewById(R.id.list);

		// Row 1 is the partner's event, and the delete menu refuses it with Anniversary6_4.
		list.performItemClick(null, 1, 0);
		anniversary6 theirs = Ui.follow(cal, anniversary6.class);
		Ui.menu(theirs, 1);
		assertEquals(theirs.getString(R.string.Anniversary6_4), message(Ui.dialog()));

		list.performItemClick(null, 0, 0);
		anniversary6 mine = Ui.follow(cal, anniversary6.class);
		Ui.menu(mine, 1);
		assertEquals(mine.getString(R.string.Anniversary6_2), message(Ui.dialog()));
		AlertDialog ask = Ui.dialog();
		// Confirming the delete replaces the question with a result dialog, and its OK closes the
		// detail screen.
		Ui.press(ask, DialogInterface.BUTTON_POSITIVE);
		Ui.waitFor(() -> Ui.dialog() != ask);
		assertEquals(mine.getString(R.string.Anniversary6_3), message(Ui.dialog()));
		Ui.press(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(mine.isFinishing());

		screen.pause().resume();
		assertListed("[ Concert]");
	}
}
