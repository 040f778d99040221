/*
 * Robolectric tests of the settings screens against the stub server: the menu entries, viewing and
 * editing the profile, the partner screen, the pair and library deletes, the help web pages and
 * withdrawal. Deletes and withdrawal are followed by feeding their result back to the menu, which
 * checks that the close-everything signal from passOnAllFinish reaches it.
 */
package activity.setting;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import app.Cydalin.pairRegist;
import app.Rennomex.network.network;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The settings: menus, profile and its edit, partner, pair and library delete, web pages, withdraw. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@BeforeClass
	public static void server() throws Exception {
		StubServerProcess.ensureStarted();
	}

	/** Clicks the menu's profile, web and withdraw entries, each opening its screen. */
	private static void assertCommonEntries(Activity menu) {
		Ui.click(menu, R.id.setting_profile);
		Ui.started(menu, setting_profile.class);
		// The three arrays run in parallel: entry i must show header i and load the support page
		// whose path ends in page i.
		int[] entries = { R.id.setting_rule, R.id.setting_news, R.id.setting_faq };
		int[] headers = { R.string.setting_8, R.string.setting_9, R.string.setting_10 };
		String[] pages = { "agreement", "announce", "faq" };
		for (int i = 0; i < entries.length; i++) {
			Ui.click(menu, entries[i]);
			setting_web web = Ui.follow(menu, setting_web.class);
			assertEquals(Ui.string(headers[i]), Ui.shown(web, R.id.header));
			assertEquals("http://support.app.example/" + pages[i] + "/",
					shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		}
		Ui.click(menu, R.id.setting_repair);
		Ui.started(menu, setting_withdraw.class);
	}

	@Test
	public void setting2OpensItsEntries() throws Exception {
		// Signing in with no partner uid gives an account without a pair.
		Accounts.create("Aya", "1").signIn(RuntimeEnvironment.getApplication(), null);
		assertCommonEntries(Ui.start(setting2.class, null));
	}

	@Test
	public void setting3FromPairRegistOffersItsFiveEntries() throws Exception {
		Accounts.create("Bo", "0").signIn(RuntimeEnvironment.getApplication(), null);
		pairRegist pairing = Ui.start(pairRegist.class, null);
		Ui.click(pairing, R.id.settingBtn);
		assertCommonEntries(Ui.follow(pairing, setting3.class));
	}

	@Test
	public void profileShowsTheAccountAndEditSavesIt() throws Exception {
		Accounts a = Accounts.create("Chie", "0").signIn(RuntimeEnvironment.getApplication(), null);
		ActivityController<setting_profile> controller = Robolectric.buildActivity(setting_profile.class).setup();
		setting_profile profile = controller.get();
		Ui.waitFor(() -> Ui.shown(profile, R.id.nickname_edit).equals("Chie"));
		assertEquals(a.email, Ui.shown(profile, R.id.mailaddress_edit));
		assertEquals(a.password, Ui.shown(profile, R.id.password_edit));
		assertEquals(Ui.string(R.string.setting_profile_edit_7), Ui.shown(profile, R.id.sex_edit));

		// Menu item 1 opens the profile editor.
		Ui.menu(profile, 1);
		setting_profile_edit edit = Ui.follow(profile, setting_profile_edit.class);
		Ui.waitFor(() -> Ui.shown(edit, R.id.mailaddress_edit).equals(a.email));
		Ui.click(edit, R.id.birthday_edit);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 4 is May, because DatePickerDialog months start at 0, and the field shows it
		// unpadded as 1990-5-17.
		picker.updateDate(1990, 4, 17);
		Ui.press(picker, BUTTON_POSITIVE);
		assertEquals("1990-5-17", Ui.shown(edit, R.id.birthday_edit));
		((EditText) edit.findViewById(R.id.nickname_edit)).setText("Chika");
		Ui.click(edit, R.id.check_woman);
		Ui.click(edit, R.id.barbtn);
		// The save alert replaces the date picker as the latest dialog, so the wait ends when it
		// appears.
		Ui.waitFor(() -> Ui.dialog() != picker);
		AlertDialog saved = Ui.dialog();
		assertEquals(Ui.string(R.string.Setting_profile_edit_1) + "|" + Ui.string(R.string.Setting_profile_edit_2), Ui.dialogText(saved));
		Ui.press(saved, BUTTON_POSITIVE);
		assertTrue(edit.isFinishing());

		// Pause and resume reload the profile, so the saved values must come back from the server.
		controller.pause().resume();
		Ui.waitFor(() -> Ui.shown(profile, R.id.nickname_edit).equals("Chika"));
		assertEquals("1990-5-17", Ui.shown(profile, R.id.birthday_edit));
		assertEquals(Ui.string(R.string.setting_profile_edit_8), Ui.shown(profile, R.id.sex_edit));
	}

	@Test
	public void profileEditRefusesAnEmptyField() throws Exception {
		Accounts.create("Dan", "0").signIn(RuntimeEnvironment.getApplication(), null);
		setting_profile_edit edit = Ui.start(setting_profile_edit.class, null);
		Ui.waitFor(() -> Ui.shown(edit, R.id.nickname_edit).equals("Dan"));
		int[] fields = { R.id.nickname_edit, R.id.mailaddress_edit, R.id.password_edit };
		int[] alerts = { R.string.Setting_profile_edit_3, R.string.Setting_profile_edit_4, R.string.Setting_profile_edit_5 };
		// Empties one field at a time and restores it afterwards, so each alert is caused only by
		// its own field.
		for (int i = 0; i < fields.length; i++) {
			EditText field = edit.findViewById(fields[i]);
			String before = field.getText().toString();
			field.setText("");
			Ui.click(edit, R.id.barbtn);
			assertEquals(Ui.string(alerts[i]), shadowOf(Ui.dialog()).getMessage());
			field.setText(before);
		}
	}

	@Test
	public void partnerEntryShowsThePartnerOrOffersANewOne() throws Exception {
		Accounts[] couple = Accounts.couple();
		couple[0].signIn(RuntimeEnvironment.getApplication(), couple[1].uid);
		setting2 menu = Ui.start(setting2.class, null);
		Ui.click(menu, R.id.setting_partner);
		setting_partner partner = Ui.follow(menu, setting_partner.class);
		Ui.waitFor(() -> Ui.shown(partner, R.id.partner_nickname_edit).equals("Ben"));
		assertEquals(couple[1].email, Ui.shown(partner, R.id.partner_mailaddress_edit));

		// With the stored pid cleared, the same menu entry must open the new-partner screen
		// instead.
		Ui.pref().edit().putString("pid", "").commit();
		Ui.click(menu, R.id.setting_partner);
		setting_new_partner none = Ui.follow(menu, setting_new_partner.class);
		Ui.click(none, R.id.pairRegistBtn);
		Ui.started(none, pairRegist.class);
	}

	/** Confirms the delete screen the menu's delete entry opens, and hands its result back. */
	private static void deleteFromMenu(int label, Class<? extends Activity> screen, int button) throws Exception {
		setting2 menu = Ui.start(setting2.class, null);
		// The label starts as setting_4 and changes once the menu's load finishes, so the wait
		// ensures the checked label came from the server.
		Ui.waitFor(() -> !Ui.shown(menu, R.id.breakup).equals(Ui.string(R.string.setting_4)));
		assertEquals(Ui.string(label), Ui.shown(menu, R.id.breakup));
		Ui.click(menu, R.id.setting_delete);
		Intent opened = Ui.started(menu, screen);
		Activity delete = Ui.start(screen, opened);
		Ui.click(delete, button);
		Ui.press(Ui.dialog(), BUTTON_POSITIVE);
		Ui.waitFor(() -> delete.isFinishing());

		// The pid is stored as "", not removed, because a missing key would return the null
		// default.
		assertEquals("", Ui.pref().getString("pid", null));
		Ui.started(delete, pairRegist.class);
		assertTrue(delete.isFinishing());
		// Feeding the delete screen's result to the menu must close the menu as well, through
		// passOnAllFinish.
		shadowOf(menu).receiveResult(opened, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void pairDeleteUnpairs() throws Exception {
		Accounts[] couple = Accounts.couple();
		couple[0].signIn(RuntimeEnvironment.getApplication(), couple[1].uid);
		deleteFromMenu(R.string.setting_pairdelete_1, setting_pair_delete.class, R.id.partnerresetBtn);
		assertEquals("", couple[0].pearid());
		assertEquals("", couple[1].pearid());
	}

	@Test
	public void libraryDeleteClosesThePastPartnersLibrary() throws Exception {
		Accounts[] couple = Accounts.couple();
		// Sets up a past partner's library before signing in, so the menu shows the library delete
		// instead of the pair delete.
		couple[0].call("action", "22");
		couple[0].call("action", "27", "pid", couple[1].uid);
		couple[0].signIn(RuntimeEnvironment.getApplication(), couple[1].uid);
		deleteFromMenu(R.string.setting_librarydelete_1, setting_librarydelete.class, R.id.libraryDeleteBtn);
		assertEquals("", couple[0].pearid());
	}

	@Test
	public void withdrawDeletesTheAccount() throws Exception {
		Accounts a = Accounts.create("Emi", "1").signIn(RuntimeEnvironment.getApplication(), null);
		setting2 menu = Ui.start(setting2.class, null);
		Ui.click(menu, R.id.setting_repair);
		Intent opened = Ui.started(menu, setting_withdraw.class);
		setting_withdraw withdraw = Ui.start(setting_withdraw.class, opened);
		Ui.click(withdraw, R.id.withdrawBtn);
		AlertDialog confirm = Ui.dialog();
		Ui.press(confirm, BUTTON_POSITIVE);
		Ui.waitFor(() -> Ui.dialog() != confirm);

		assertEquals(Ui.string(R.string.Setting_withdraw_4), shadowOf(Ui.dialog()).getMessage());
		// Withdrawal must remove every stored preference.
		assertTrue(Ui.pref().getAll().isEmpty());
		// A sign-in post with the old email and password must now get a resault of "-1".
		assertEquals("-1", network.JsonParse(Accounts.post("action", "31", "email", a.email, "pwd", a.password), "resault"));

		Ui.press(Ui.dialog(), BUTTON_POSITIVE);
		assertTrue(withdraw.isFinishing());
		// As with the deletes, the result passed back must close the menu too.
		shadowOf(menu).receiveResult(opened, shadowOf(withdraw).getResultCode(), shadowOf(withdraw).getResultIntent());
		assertTrue(menu.isFinishing());
	}
}
