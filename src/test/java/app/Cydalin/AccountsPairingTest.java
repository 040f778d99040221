/*
 * Drives the sign-up, login and pairing screens against the stub server started once per class,
 * checking the dialogs they show, the screens they open and what ends up in the preferences and on
 * the server. Accounts are prepared either through the Accounts helpers or through raw action
 * posts, and mailed passwords are read back from StubServerProcess. A fake contacts provider
 * stands in for the phone's contacts so that pairRegist's contact pick can resolve an e-mail.
 * Helpers wrap the common steps: typing, tapping and waiting for a reply dialog, and waiting for a
 * screen to finish before reading the intent it started.
 */
package app.Cydalin;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.widget.EditText;
import android.widget.ListView;

import activity.setting.setting_profile;
import app.Rennomex.network.network;

import java.time.Duration;

import jp.co.dorvalio.app.cydalin.Accounts;
import jp.co.dorvalio.app.cydalin.R;
import jp.co.dorvalio.app.cydalin.StubServerProcess;
import jp.co.dorvalio.app.cydalin.Ui;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Accounts and pairing: top, login, newRegist, pairRegist, pairRegist2 and makeup. */
@RunWith(RobolectricTestRunner.class)
public class AccountsPairingTest {

	@BeforeClass
	public static void server() throws Exception {
		StubServerProcess.ensureStarted();
	}

	/** The phone's contacts app: one contact, id 7, with one e-mail address. */
	public static class ContactsApp extends ContentProvider {
		/**
		 * Set by the test after the provider is registered, so the picked contact resolves to the
		 * wanted account.
		 */
		String email;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The first path segment tells a contacts lookup apart from an e-mail data query.
			if (uri.getPathSegments().get(0).equals("contacts")) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
				if (uri.getLastPathSegment().equals("7"))
					c.addRow(new Object[] { 7, "Partner" });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { Email._ID, Email.CONTACT_ID, Email.DATA1 });
			// The selection must match this text exactly; any other selection gets no rows.
			if ((Email.CONTACT_ID + " = ?").equals(selection) && args[0].equals("7"))
				c.addRow(new Object[] { 70, 7, email });
			return c;
		}

		/**
		 * The pick flow only reads, so the write methods do nothing.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Opens the app on a fresh install: the splash, then top. */
	private static top openTop() {
		CydalinActivity splash = Ui.start(CydalinActivity.class, null);
		// The main looper is advanced by one second so that whatever the splash posted within that
		// time runs before top is followed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return Ui.follow(splash, top.class);
	}

	/** Taps the view of that id and waits for the dialog the reply brings. */
	private static AlertDialog answered(Activity screen, int id) throws InterruptedException {
		// The last dialog may still be showing, so the reply is recognised as a different dialog
		// object.
		AlertDialog before = Ui.dialog();
		Ui.click(screen, id);
		Ui.waitFor(() -> Ui.dialog() != before);
		return Ui.dialog();
	}

	/** Waits for the screen to close and returns the intent of the screen it opened. */
	private static Intent closedFor(Activity screen, Class<?> next) throws InterruptedException {
		// The next screen is read only after this one finishes, so the intent it started is
		// already recorded.
		Ui.waitFor(screen::isFinishing);
		return Ui.started(screen, next);
	}

	private static AlertDialog register(top screen, String email) {
		type(screen, R.id.mailAddressEdit, email);
		Ui.click(screen, R.id.registBtn);
		// Returns whatever dialog is latest straight after the tap, without waiting for a reply.
		return Ui.dialog();
	}

	private static AlertDialog logIn(login screen, String email, String password) throws InterruptedException {
		type(screen, R.id.mailEdit, email);
		type(screen, R.id.passEdit, password);
		return answered(screen, R.id.loginBtn2);
	}

	@Test
	public void firstRunPromptShowsOnceAndOffersTheUsagePage() {
		top screen = openTop();
		AlertDialog prompt = Ui.dialog();
		assertTrue(prompt.isShowing());
		Ui.press(prompt, BUTTON_POSITIVE);
		// Confirming the first-run prompt opens the usage page in a browser through an ACTION_VIEW
		// intent.
		Intent browser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://support.service.example/sp/", browser.getDataString());

		int shown = ShadowDialog.getShownDialogs().size();
		Ui.start(top.class, null);
		// Starting top again shows no new dialog, so the prompt is shown only once.
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void topRegistersANewEmail() throws Exception {
		String email = Accounts.newEmail("top");
		assertEquals(Ui.string(R.string.Top2_5), shadowOf(register(openTop(), email)).getTitle());

		// Logging in with the mailed password gives the server's uid and userkey, which must equal
		// what the app saved as tmpuid and userkey when it registered.
		String reply = Accounts.post("action", "31", "email", email, "pwd", StubServerProcess.mailedPassword(email));
		assertEquals(network.JsonParse(reply, "uid"), Ui.pref().getString("tmpuid", null));
		assertEquals(network.JsonParse(reply, "userkey"), Ui.pref().getString("userkey", null));
	}

	@Test
	public void topRefusesATakenOrEmptyEmail() throws Exception {
		top screen = openTop();
		// A taken e-mail and an empty one each get their own message from the same screen.
		assertEquals(Ui.string(R.string.Top2_1), shadowOf(register(screen, Accounts.create("Hana", "1").email)).getMessage());
		assertEquals(Ui.string(R.string.Top2_3), shadowOf(register(screen, "")).getMessage());
	}

	@Test
	public void mailedPasswordLogsInAndOpensNewRegist() throws Exception {
		top screen = openTop();
		String email = Accounts.newEmail("login");
		register(screen, email);
		Ui.click(screen, R.id.loginBtn);
		login in = Ui.follow(screen, login.class);

		AlertDialog done = logIn(in, email, StubServerProcess.mailedPassword(email));
		assertEquals(Ui.string(R.string.Login_1), shadowOf(done).getMessage());
		Ui.press(done, BUTTON_POSITIVE);
		closedFor(in, newRegist.class);
	}

	@Test
	public void loginOpensNewRegistWhenUnnamedPairRegistWhenNamedAndMainWhenPaired() throws Exception {
		String email = Accounts.newEmail("unnamed");
		// Action 1 with only an e-mail creates an account that has no nickname yet.
		Accounts.post("action", "1", "email", email);
		login in = Ui.start(login.class, null);
		// Login routes by account state: without a nickname to newRegist, with one to pairRegist,
		// and when paired to main.
		Ui.press(logIn(in, email, StubServerProcess.mailedPassword(email)), BUTTON_POSITIVE);
		closedFor(in, newRegist.class);

		Accounts named = Accounts.create("Ito", "0");
		in = Ui.start(login.class, null);
		Ui.press(logIn(in, named.email, named.password), BUTTON_POSITIVE);
		closedFor(in, pairRegist.class);

		Accounts[] couple = Accounts.couple();
		in = Ui.start(login.class, null);
		Ui.press(logIn(in, couple[0].email, couple[0].password), BUTTON_POSITIVE);
		closedFor(in, main.class);
		// When the account is paired, login also stores the partner's uid as pid and returns
		// RESULT_OK with the IS_ALL_FINISH extra.
		assertEquals(couple[1].uid, Ui.pref().getString("pid", null));
		assertEquals(Activity.RESULT_OK, shadowOf(in).getResultCode());
		assertEquals("YES_ALL_FINISH", shadowOf(in).getResultIntent().getStringExtra("IS_ALL_FINISH"));
	}

	@Test
	public void wrongPasswordFailsAndResetMailsANewOne() throws Exception {
		Accounts a = Accounts.create("Jun", "1");
		login in = Ui.start(login.class, null);
		// A wrong password shows a failure dialog without changing the account.
		assertEquals(Ui.string(R.string.Login_4) + "|" + Ui.string(R.string.Login_5), Ui.dialogText(logIn(in, a.email, "wrong")));

		type(in, R.id.mailEdit2, a.email);
		assertEquals(Ui.string(R.string.Login_7) + "|" + Ui.string(R.string.Login_8), Ui.dialogText(answered(in, R.id.resetBtn)));
		String mailed = StubServerProcess.mailedPassword(a.email);
		// A reset mails a new password that differs from the old one, and the new one logs in.
		assertNotEquals(a.password, mailed);
		assertEquals(Ui.string(R.string.Login_1), shadowOf(logIn(in, a.email, mailed)).getMessage());

		type(in, R.id.mailEdit2, Accounts.newEmail("nobody"));
		// A reset for an unknown e-mail gets the Login_9 message.
		assertEquals(Ui.string(R.string.Login_9), shadowOf(answered(in, R.id.resetBtn)).getMessage());
	}

	@Test
	public void newRegistSavesNickAndSexThenOpensPairRegist() throws Exception {
		String email = Accounts.newEmail("nick");
		Accounts.post("action", "1", "email", email);
		String uid = network.JsonParse(Accounts.post("action", "31", "email", email, "pwd",
				StubServerProcess.mailedPassword(email)), "uid");
		// The app reads the server URL and uid from the preferences, so both are stored before the
		// screen opens.
		Ui.pref().edit().putString("url", Accounts.URL).putString("uid", uid).commit();

		newRegist screen = Ui.start(newRegist.class, null);
		type(screen, R.id.nickNameEdit, "Kei");
		Ui.click(screen, R.id.check_woman);
		Ui.click(screen, R.id.registBtn2);
		closedFor(screen, pairRegist.class);

		setting_profile profile = Ui.start(setting_profile.class, null);
		// The profile loads asynchronously, so the test waits for the saved nickname to appear.
		Ui.waitFor(() -> Ui.screenText(profile.getWindow().getDecorView()).contains(": Kei\n"));
		// Checking check_woman is expected to show setting_profile_edit_8 as the sex in the
		// profile.
		assertTrue(Ui.screenText(profile.getWindow().getDecorView()).contains(": " + Ui.string(R.string.setting_profile_edit_8) + "\n"));
	}

	@Test
	public void newRegistRefusesAnEmptyNick() {
		newRegist screen = Ui.start(newRegist.class, null);
		Ui.click(screen, R.id.registBtn2);
		assertEquals(Ui.string(R.string.newuserlogin2_2), shadowOf(Ui.dialog()).getMessage());
		// An empty nickname opens no screen and leaves this one open.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void pairRegistPairsByPickedAndTypedEmail() throws Exception {
		Accounts a = Accounts.create("Lia", "1"), b = Accounts.create("Mao", "0");
		// The provider's email is set to b's address, so picking contact 7 fills in b's e-mail.
		Robolectric.setupContentProvider(ContactsApp.class, ContactsContract.AUTHORITY).email = b.email;
		a.signIn(RuntimeEnvironment.getApplication(), null);
		pairRegist screen = Ui.start(pairRegist.class, null);
		Ui.click(screen, R.id.choiceBtn);
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
		// Pairing by the picked contact shows PairRegist_1.
		assertEquals(Ui.string(R.string.PairRegist_1), shadowOf(answered(screen, R.id.pairRegistBtn)).getTitle());

		b.signIn(RuntimeEnvironment.getApplication(), null);
		pairRegist other = Ui.start(pairRegist.class, null);
		type(other, R.id.address, a.email);
		// b then pairs by typing a's e-mail, and afterwards each account's pearid names the other.
		assertEquals(Ui.string(R.string.PairRegist_1), shadowOf(answered(other, R.id.pairRegistBtn)).getTitle());
		assertEquals(b.uid, a.pearid());
		assertEquals(a.uid, b.pearid());
	}

	@Test
	public void pairRegistRefusesAnUnknownEmail() throws Exception {
		Accounts.create("Nao", "0").signIn(RuntimeEnvironment.getApplication(), null);
		pairRegist screen = Ui.start(pairRegist.class, null);
		type(screen, R.id.address, Accounts.newEmail("nobody"));
		// An unknown e-mail gets Login_9 under the app's title.
		assertEquals("Cydalin|" + Ui.string(R.string.Login_9), Ui.dialogText(answered(screen, R.id.pairRegistBtn)));
	}

	@Test
	public void pastPartnerIsListedAndMakesUp() throws Exception {
		Accounts[] couple = Accounts.couple();
		// After couple[0] calls action 22, the partner is expected to be listed on the
		// past-partner screen.
		couple[0].call("action", "22");
		couple[0].signIn(RuntimeEnvironment.getApplication(), null);
		pairRegist screen = Ui.start(pairRegist.class, null);
		Ui.click(screen, R.id.makeupBtn);
		pairRegist2 past = Ui.follow(screen, pairRegist2.class);
		ListView rows = past.findViewById(R.id.list);
		Ui.waitFor(() -> rows.getAdapter() != null);
		// The rows are built before the text search, since clickFirstItemContainingText only sees
		// populated items.
		shadowOf(rows).populateItems();
		shadowOf(rows).clickFirstItemContainingText("Ben");

		makeup m = Ui.follow(past, makeup.class);
		assertEquals(Ui.string(R.string.Makeup_4), shadowOf(answered(m, R.id.makeupBtn2)).getTitle());
		// Reconciliation needs couple[1] to call action 26 with couple[0]'s uid as pid; after
		// that, couple[0]'s pearid names couple[1].
		couple[1].call("action", "26", "pid", couple[0].uid);
		assertEquals(couple[1].uid, couple[0].pearid());
	}

	@Test
	public void libraryStoresThePidAndOpensMain() throws Exception {
		Accounts[] couple = Accounts.couple();
		couple[0].call("action", "22");
		couple[0].signIn(RuntimeEnvironment.getApplication(), null);
		// makeup is opened directly with the past partner's uid in its id extra.
		makeup m = Ui.start(makeup.class, new Intent().putExtra("id", couple[1].uid));
		AlertDialog opened = answered(m, R.id.libraryBtn);
		assertEquals(Ui.string(R.string.Makeup_1), shadowOf(opened).getTitle());
		// The library button stores that uid as pid and pairs the two accounts on the server.
		assertEquals(couple[1].uid, Ui.pref().getString("pid", null));
		assertEquals(couple[1].uid, couple[0].pearid());

		Ui.press(opened, BUTTON_POSITIVE);
		Ui.started(m, main.class);
		// Confirming the dialog opens main, returns IS_ALL_FINISH and finishes makeup.
		assertEquals("YES_ALL_FINISH", shadowOf(m).getResultIntent().getStringExtra("IS_ALL_FINISH"));
		assertTrue(m.isFinishing());
	}
}
