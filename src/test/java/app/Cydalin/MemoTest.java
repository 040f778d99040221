/*
 * Drives the memo screens against the stub server with a freshly paired couple in every test.
 * Memos are seeded or deleted through the accounts' own server calls. The list screen is opened
 * and polled until its row count settles, and rows are built through the list's adapter. A tap
 * follows into the memo2 detail screen, and edits go through memo3 or memo4. Each test ends by
 * checking what the server returns for the account through stored.
 */
package app.Cydalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.dorvalio.app.cydalin.Accounts;
import jp.co.dorvalio.app.cydalin.R;
import jp.co.dorvalio.app.cydalin.StubServerProcess;
import jp.co.dorvalio.app.cydalin.Ui;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Memo: list, more, reload (13), read in memo2, write and edit in memo3 (15), delete (16). */
@RunWith(RobolectricTestRunner.class)
public class MemoTest {
	/**
	 * The couple made in couple; a is signed in on the device and b is its partner, so every write
	 * by b tests what a partner may see or change.
	 */
	private Accounts a, b;

	@BeforeClass
	public static void server() throws Exception {
		StubServerProcess.ensureStarted();
	}

	@Before
	public void couple() throws Exception {
		// A new couple for every test keeps memos from earlier tests out of the lists and counts
		// checked here.
		Accounts[] pair = Accounts.couple();
		a = pair[0];
		b = pair[1];
		a.signIn(RuntimeEnvironment.getApplication(), b.uid);
	}

	private static void write(Accounts who, String title, String text, String mod) {
		// An empty memid asks for a new memo. memmod "0" makes a memo the partner also sees and
		// "1" one only its writer sees, as b's hidden memo in the first test shows.
		who.call("action", "15", "memid", "", "memtitle", title, "memtext", text, "memmod", mod);
	}

	/** The memos the account sees on the server, newest first, as "title:text". */
	private static List<String> stored(Accounts who) throws Exception {
		// Asks for at most 50 memos from the start, so a test storing more would see only the
		// first 50.
		JSONObject list = new JSONObject(who.call("action", "13", "memid", "", "mod", "0", "max", "50"));
		List<String> memos = new ArrayList<String>();
		// The reply is one object keyed "0", "1", ... in order, and the loop stops at the first
		// missing key, so an empty reply gives an empty list.
		for (int i = 0; list.has(Integer.toString(i)); i++)
			memos.add(list.getJSONObject(Integer.toString(i)).getString("memtitle") + ":"
					+ list.getJSONObject(Integer.toString(i)).getString("memtext"));
		return memos;
	}

	private static ListView list(memo screen) {
		return screen.findViewById(R.id.memo_list);
	}

	private static int rows(memo screen) {
		// Footer views are counted by getCount, so they are subtracted; for example, 10 memos and
		// one footer give 11 - 1 = 10 rows.
		return list(screen).getCount() - list(screen).getFooterViewsCount();
	}

	private static View row(memo screen, int position) {
		// A null convertView makes the adapter bind a fresh row, so checks do not depend on which
		// rows happen to be laid out.
		return list(screen).getAdapter().getView(position, null, list(screen));
	}

	/** What memo2 shows: "title|date|text". */
	private static String shown(memo2 detail) {
		return Ui.shown(detail.findViewById(android.R.id.content), R.id.memo_title) + "|"
				+ Ui.shown(detail.findViewById(android.R.id.content), R.id.memo_date) + "|"
				+ Ui.shown(detail.findViewById(android.R.id.content), R.id.memo_detail);
	}

	private static memo2 tap(memo screen, int position) {
		shadowOf(list(screen)).performItemClick(position);
		return Ui.follow(screen, memo2.class);
	}

	private static memo openList(int rows) throws Exception {
		memo screen = Ui.start(memo.class, null);
		// The list fills from a server call after start, so the count is awaited rather than read
		// at once.
		Ui.waitFor(() -> rows(screen) == rows);
		return screen;
	}

	@Test
	public void listsPairsMemosNewestFirstAndOpensOne() throws Exception {
		write(a, "A shared", "one", "0");
		write(b, "B private", "hidden", "1");
		write(b, "B shared", "two", "0");
		write(a, "A private", "mine", "1");
		// b's private memo is hidden, so a sees 3 of the 4, newest first: A private, B shared, A
		// shared.
		memo screen = openList(3);

		assertEquals("A private", Ui.shown(row(screen, 0), R.id.memo_name));
		assertEquals("A shared", Ui.shown(row(screen, 2), R.id.memo_name));
		// The lock is opaque (255) on a private memo and transparent (0) on a shared one.
		assertEquals(255, ((ImageView) row(screen, 0).findViewById(R.id.lock)).getImageAlpha());
		assertEquals(0, ((ImageView) row(screen, 1).findViewById(R.id.lock)).getImageAlpha());

		// The date is read from the row itself, so the check proves that list and detail agree
		// without depending on the clock.
		assertEquals("B shared|" + Ui.shown(row(screen, 1), R.id.memo_date) + "|two", shown(tap(screen, 1)));
	}

	@Test
	public void moreAddsOlderMemosThatOpenWithTheirText() throws Exception {
		for (int i = 1; i <= 12; i++)
			write(a, "M" + i, "text " + i, "0");
		// The first page shows 10 of the 12 memos, M12 down to M3, so row 9 is M3.
		memo screen = openList(10);
		assertEquals("M3", Ui.shown(row(screen, 9), R.id.memo_name));

		screen.findViewById(R.id.moreBtn).performClick();
		Ui.waitFor(() -> rows(screen) == 12);
		assertEquals("M1", Ui.shown(row(screen, 11), R.id.memo_name));
		assertEquals("M1|" + Ui.shown(row(screen, 11), R.id.memo_date) + "|text 1", shown(tap(screen, 11)));
	}

	@Test
	public void reloadShowsNewMemosAndOpensTheOneShown() throws Exception {
		write(a, "Old", "before", "0");
		memo screen = openList(1);
		// Written after the list loaded, so it appears only after the reload below.
		write(b, "New", "fresh", "0");

		Ui.menu(screen, 0);
		Ui.waitFor(() -> rows(screen) == 2);
		assertEquals("New", Ui.shown(row(screen, 0), R.id.memo_name));
		assertEquals("New|" + Ui.shown(row(screen, 0), R.id.memo_date) + "|fresh", shown(tap(screen, 0)));
	}

	@Test
	public void newMemoMenuWritesAMemoTheListShows() throws Exception {
		ActivityController<memo> controller = Robolectric.buildActivity(memo.class).setup();
		memo screen = controller.get();
		Ui.menu(screen, 2);
		memo3 editor = Ui.follow(screen, memo3.class);
		((EditText) editor.findViewById(R.id.memo_title_edit)).setText("Trip");
		((EditText) editor.findViewById(R.id.memo_edit_detail)).setText("Bring the camera");
		editor.findViewById(R.id.barbtn).performClick();

		Ui.waitFor(() -> Ui.dialog() != null);
		AlertDialog saved = Ui.dialog();
		assertEquals("Saved|Your memo has been saved.", Ui.dialogText(saved));
		Ui.press(saved, AlertDialog.BUTTON_POSITIVE);
		// Pressing OK on the saved dialog closes the editor and reports RESULT_OK.
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

		// The new memo appears only after pause and resume, which make the list load again.
		controller.pause().resume();
		Ui.waitFor(() -> rows(screen) == 1);
		assertEquals("Trip", Ui.shown(row(screen, 0), R.id.memo_name));
		// A memo saved with the share box untouched shows the lock, like the private memo in the
		// first test.
		assertEquals(255, ((ImageView) row(screen, 0).findViewById(R.id.lock)).getImageAlpha());
		assertEquals(Arrays.asList("Trip:Bring the camera"), stored(a));
	}

	@Test
	public void memo3RefusesAnEmptyMemoNamesABodyAndKeepsAPartnersSharing() throws Exception {
		memo3 editor = Ui.start(memo3.class, null);
		editor.findViewById(R.id.barbtn).performClick();
		assertEquals(editor.getString(R.string.memo_alert), shadowOf(Ui.dialog()).getMessage().toString());
		assertEquals(0, stored(a).size());

		editor = Ui.start(memo3.class, null);
		((EditText) editor.findViewById(R.id.memo_edit_detail)).setText("just text");
		View save = editor.findViewById(R.id.barbtn);
		save.performClick();
		// Save is disabled while its call runs, so its return to enabled marks the end of the
		// save.
		Ui.waitFor(save::isEnabled);
		assertEquals(Arrays.asList("No Title:just text"), stored(a));

		write(b, "Hers", "x", "0");
		memo2 detail = tap(openList(2), 0);
		Ui.menu(detail, 0);
		editor = Ui.follow(detail, memo3.class);
		CheckBox share = editor.findViewById(R.id.share);
		assertTrue(share.isChecked());
		// The box is ticked and disabled, so a cannot make b's shared memo private while editing
		// it.
		assertFalse(share.isEnabled());
		((EditText) editor.findViewById(R.id.memo_edit_detail)).setText("y");
		View edit = editor.findViewById(R.id.barbtn);
		edit.performClick();
		Ui.waitFor(edit::isEnabled);
		// The edit keeps b's title and changes only the text.
		assertEquals(Arrays.asList("Hers:y", "No Title:just text"), stored(a));
	}

	@Test
	public void memo3StaysOpenWhenTheEditIsRefused() throws Exception {
		write(b, "Hers", "x", "0");
		memo screen = openList(1);
		memo2 detail = tap(screen, 0);
		Ui.menu(detail, 0);
		memo3 editor = Ui.follow(detail, memo3.class);
		// b deletes the memo after the editor opened, using the id the list item carries, so the
		// save below refers to a memo that is gone.
		b.call("action", "16", "memid", Integer.toString(((memoStatus) list(screen).getItemAtPosition(0)).getId()));
		editor.findViewById(R.id.barbtn).performClick();
		Ui.waitFor(() -> Ui.dialog() != null);
		assertEquals(Ui.string(R.string.dialog_1) + "|" + Ui.string(R.string.dialog_2), Ui.dialogText(Ui.dialog()));
		// The editor stays open after the refusal, so the typed text is kept.
		assertFalse(editor.isFinishing());
	}

	@Test
	public void memo4PostsTheTitleAndText() throws Exception {
		memo4 editor = Ui.start(memo4.class, null);
		((EditText) editor.findViewById(R.id.memo_title_edit)).setText("Plan");
		((EditText) editor.findViewById(R.id.memo_edit_detail)).setText("Sunday");
		editor.findViewById(R.id.barbtn).performClick();
		// memo4 finishes itself after a successful save, so this waits for the server call.
		Ui.waitFor(editor::isFinishing);
		assertEquals(Arrays.asList("Plan:Sunday"), stored(a));
	}

	@Test
	public void writerDeletesAMemoThePartnerCannotAndTheLastLeavesAnEmptyList() throws Exception {
		write(b, "Theirs", "y", "0");
		write(a, "Mine", "x", "0");
		ActivityController<memo> controller = Robolectric.buildActivity(memo.class).setup();
		memo screen = controller.get();
		Ui.waitFor(() -> rows(screen) == 2);

		memo2 theirs = tap(screen, 1);
		// Menu item 1 on a memo b wrote only shows the Anniversary6_4 message; both memos stay
		// stored.
		Ui.menu(theirs, 1);
		assertEquals(theirs.getString(R.string.Anniversary6_4), shadowOf(Ui.dialog()).getMessage().toString());
		assertEquals(Arrays.asList("Mine:x", "Theirs:y"), stored(b));
		// b removes its own memo so that a's delete below leaves the list empty.
		b.call("action", "16", "memid", Integer.toString(((memoStatus) list(screen).getItemAtPosition(1)).getId()));

		memo2 own = tap(screen, 0);
		Ui.menu(own, 1);
		AlertDialog ask = Ui.dialog();
		assertEquals("Delete memo|Delete this memo?", Ui.dialogText(ask));
		Ui.press(ask, AlertDialog.BUTTON_POSITIVE);
		// The result comes in a new dialog that replaces the question, so the wait compares
		// against ask.
		Ui.waitFor(() -> Ui.dialog() != ask);
		AlertDialog done = Ui.dialog();
		assertEquals("Deleted|The memo has been deleted.", Ui.dialogText(done));
		Ui.press(done, AlertDialog.BUTTON_POSITIVE);
		assertTrue(own.isFinishing());
		assertEquals(Arrays.asList(), stored(a));

		controller.pause().resume();
		Ui.waitFor(() -> rows(screen) == 0);
	}
}
