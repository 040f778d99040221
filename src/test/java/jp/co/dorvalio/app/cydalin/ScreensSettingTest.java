package jp.co.dorvalio.app.cydalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import activity.setting.setting2;
import activity.setting.setting3;
import activity.setting.setting_librarydelete;
import activity.setting.setting_new_partner;
import activity.setting.setting_pair_delete;
import activity.setting.setting_partner;
import activity.setting.setting_profile;
import activity.setting.setting_profile_edit;
import activity.setting.setting_web;
import activity.setting.setting_withdraw;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each settings screen opens with its own layout, as its caller starts it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensSettingTest {

	@BeforeClass
	public static void server() throws Exception {
		StubServerProcess.ensureStarted();
	}

	private static <T extends Activity> T open(Class<T> c, Intent intent, int viewId) {
		T a = Robolectric.buildActivity(c, intent).setup().get();
		assertNotNull(c.getSimpleName(), a.findViewById(viewId));
		assertFalse(c.getSimpleName(), a.isFinishing());
		return a;
	}

	private static <T extends Activity> T open(Class<T> c, int viewId) {
		return open(c, new Intent(RuntimeEnvironment.getApplication(), c), viewId);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void screensOpen() throws Exception {
		Accounts[] couple = Accounts.couple();
		couple[0].signIn(RuntimeEnvironment.getApplication(), couple[1].uid);

		setting2 menu = open(setting2.class, R.id.setting_delete);
		assertEquals(menu.getString(R.string.setting_pairdelete_1), text(menu, R.id.breakup));
		setting3 menu3 = open(setting3.class, R.id.setting_faq);
		assertNull(menu3.findViewById(R.id.setting_delete));

		final setting_profile profile = open(setting_profile.class, R.id.sex_edit);
		Ui.waitFor(() -> text(profile, R.id.nickname_edit).equals("Aki"));
		assertEquals(profile.getString(R.string.setting_profile_edit_7), text(profile, R.id.sex_edit));

		final setting_profile_edit edit = open(setting_profile_edit.class, R.id.barbtn);
		Ui.waitFor(() -> text(edit, R.id.nickname_edit).equals("Aki"));
		assertTrue(((RadioButton) edit.findViewById(R.id.check_man)).isChecked());

		final setting_partner partner = open(setting_partner.class, R.id.partner_sex_edit);
		Ui.waitFor(() -> text(partner, R.id.partner_nickname_edit).equals("Ben"));

		open(setting_new_partner.class, R.id.pairRegistBtn);

		setting_pair_delete pair = open(setting_pair_delete.class, R.id.partnerresetBtn);
		pair.findViewById(R.id.partnerresetBtn).performClick();
		assertEquals(pair.getString(R.string.setting_pairdelete_5), shadowOf(Ui.dialog()).getMessage());

		setting_librarydelete library = open(setting_librarydelete.class, R.id.libraryDeleteBtn);
		library.findViewById(R.id.libraryDeleteBtn).performClick();
		assertEquals(library.getString(R.string.setting_librarydelete_5), shadowOf(Ui.dialog()).getMessage());

		setting_withdraw withdraw = open(setting_withdraw.class, R.id.withdrawBtn);
		withdraw.findViewById(R.id.withdrawBtn).performClick();
		assertEquals(withdraw.getString(R.string.Setting_withdraw_1), shadowOf(Ui.dialog()).getMessage());
	}

	@Test
	public void webPagesOpenWithTheirHeader() {
		int[] headers = { R.string.setting_8, R.string.setting_9, R.string.setting_10 };
		String[] pages = { "agreement", "announce", "faq" };
		for (int i = 0; i < headers.length; i++) {
			String header = RuntimeEnvironment.getApplication().getString(headers[i]);
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), setting_web.class).putExtra("header", header);
			setting_web web = open(setting_web.class, intent, R.id.webView);
			assertEquals(header, text(web, R.id.header));
			String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
			assertTrue(url, url.endsWith("/" + pages[i] + "/"));
		}
	}
}
