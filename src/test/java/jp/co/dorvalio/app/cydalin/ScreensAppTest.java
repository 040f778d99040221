package jp.co.dorvalio.app.cydalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.webkit.WebView;

import app.Cydalin.DialogActivity;
import app.Cydalin.Talk;
import app.Cydalin.Talk2;
import app.Cydalin.featured;
import app.Cydalin.login;
import app.Cydalin.main;
import app.Cydalin.makeup;
import app.Cydalin.memo;
import app.Cydalin.memo2;
import app.Cydalin.memo3;
import app.Cydalin.newRegist;
import app.Cydalin.pairRegist;
import app.Cydalin.pairRegist2;
import app.Cydalin.showImage;

import java.io.InputStream;
import java.util.Scanner;

import net.talterel.sdk.activity.AdcDetailActivity;
import net.talterel.sdk.data.AdcAdData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

/** The "app" screens start with their own layouts; their rows and dialogs inflate. */
@RunWith(RobolectricTestRunner.class)
public class ScreensAppTest {

	@BeforeClass
	public static void server() throws Exception {
		StubServerProcess.ensureStarted();
	}

	/** Starts the activity and checks the view of its own layout is there, of the given type. */
	private static <A extends Activity> A open(Class<A> cls, Intent extras, int id, Class<? extends View> type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		if (extras != null)
			intent.putExtras(extras);
		A activity = Robolectric.buildActivity(cls, intent).setup().get();
		assertTrue(cls.getSimpleName(), type.isInstance(activity.findViewById(id)));
		assertFalse(cls.getSimpleName(), activity.isFinishing());
		return activity;
	}

	private static View inflate(int layout) {
		return LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null);
	}

	@Test
	public void accountScreensOpen() {
		open(login.class, null, R.id.loginBtn2, Button.class);
		open(newRegist.class, null, R.id.registBtn2, Button.class);
		open(pairRegist.class, null, R.id.address, EditText.class);
		open(pairRegist2.class, null, R.id.list, ListView.class);
		open(makeup.class, new Intent().putExtra("id", "100001"), R.id.libraryBtn, Button.class);
		assertTrue(inflate(R.layout.past_pair_list).findViewById(R.id.name) instanceof TextView);
	}

	@Test
	public void mainHasFiveTabs() {
		main tabs = open(main.class, null, android.R.id.tabs, TabWidget.class);
		// Robolectric's TabHost keeps the specs itself: each indicator is a tab_item_h of its own.
		ShadowTabHost host = shadowOf(tabs.getTabHost());
		for (String tag : new String[] { "Talk", "spot", "anniversary", "memo", "Featured" }) {
			View indicator = shadowOf(host.getSpecByTag(tag)).getIndicatorAsView();
			assertTrue(tag, indicator.findViewById(R.id.tab_item_icon) instanceof ImageView);
			TextView text = indicator.findViewById(R.id.tab_item_text);
			assertFalse(tag, text.getText().toString().isEmpty());
		}
	}

	@Test
	public void talkScreensOpen() {
		Talk talk = open(Talk.class, null, R.id.chat_list, ListView.class);
		LinearLayout edit = talk.findViewById(R.id.edit);
		assertTrue(edit.getChildAt(0).findViewById(R.id.editText1) instanceof EditText);
		assertTrue(talk.findViewById(R.id.main2) instanceof LinearLayout);
		Talk2 faces = open(Talk2.class, null, R.id.faceBtn1, ImageButton.class);
		assertTrue(faces.findViewById(R.id.faceBtn16) instanceof ImageButton);
		open(showImage.class, new Intent().putExtra("id", "https://chat.example/img/1_msg.jpg"), R.id.img,
				ImageView.class);

		View open = inflate(R.layout.edittext_open);
		for (int id : new int[] { R.id.sendBtn, R.id.faceBtn, R.id.cameraBtn, R.id.delete_pict })
			assertTrue(open.findViewById(id) instanceof Button);
		assertTrue(open.findViewById(R.id.editText2) instanceof EditText);
		assertTrue(open.findViewById(R.id.selected_pict) instanceof ImageView);
		assertTrue(open.findViewById(R.id.text_pict) instanceof TextView);
		assertTrue(inflate(R.layout.morebtn).findViewById(R.id.moreBtn) instanceof Button);
		assertTrue(inflate(R.layout.facechoice) instanceof LinearLayout);

		Talk.showDialog(talk, "Saved.", (d, w) -> { });
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Saved.", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
		assertTrue(dialog.findViewById(R.id.btnOK) instanceof Button);
	}

	@Test
	public void memoScreensOpen() {
		open(memo.class, null, R.id.memo_list, ListView.class);
		Intent extras = new Intent().putExtra("title", "Trip").putExtra("date", "2012-05-01 10:00")
				.putExtra("detail", "Bring the camera").putExtra("share", 0).putExtra("id", 3)
				.putExtra("uid", "100001");
		memo2 detail = open(memo2.class, extras, R.id.flipper, ViewFlipper.class);
		assertEquals("Trip", ((TextView) detail.findViewById(R.id.memo_title)).getText().toString());
		open(memo3.class, null, R.id.memo_title_edit, EditText.class);

		View row = inflate(R.layout.memo_list);
		assertTrue(row.findViewById(R.id.memo_back) instanceof LinearLayout);
		assertTrue(row.findViewById(R.id.memo_name) instanceof TextView);
		assertTrue(row.findViewById(R.id.lock) instanceof ImageView);
		assertTrue(inflate(R.layout.morebtn3).findViewById(R.id.moreBtn) instanceof Button);
		assertTrue(inflate(R.layout.memo_edit2_).findViewById(R.id.memo_edit_detail) instanceof EditText);
	}

	@Test
	public void featuredPushAndAdOpen() throws Exception {
		open(featured.class, null, R.id.featured_webView, WebView.class);
		Context context = RuntimeEnvironment.getApplication();
		try (InputStream in = context.getAssets().open("error.html")) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("AndroidCommand.retry()"));
		}

		Intent push = new Intent().putExtra("inf", "2").putExtra("alert", "A new message").putExtra("launch", 1);
		DialogActivity dialog = open(DialogActivity.class, push, R.id.OKBtn, Button.class);
		assertEquals("A new message", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());

		AdcAdData ad = new AdcAdData("Sample App", "Sample Market", "Games", 0, -1, 50f, "Install and open it",
				"A sample game.", "Version 1.0", "https://app.example/ad", "", "com.example.sample");
		AdcDetailActivity detail = open(AdcDetailActivity.class,
				new Intent().putExtra("INTENT_PARAM\uff3fADC_DETAIL", ad), R.id.webview, Button.class);
		assertEquals("Sample App", ((TextView) detail.findViewById(R.id.pullUpFromBottom)).getText().toString());
		assertEquals("Free", ((TextView) detail.findViewById(R.id.talterel_detail_view_category)).getText().toString());
	}
}
