/*
 * Checks the tab host, the featured web page, the ad detail screen and the push path, all under
 * Robolectric. main is checked for its five tabs and for the analytics session it opens and
 * closes. featured is driven through its WebViewClient, its script interface and its menu, and
 * routes links to view intents. The ad detail screen reads an AdcAdData from its intent. Push
 * tests broadcast an intent as the system would, run the service the receiver starts, and inspect
 * the dialog screen that service opens. Two static fields on CydalinActivity, launch and mHandler,
 * are shared state that tests set and must restore.
 */
package app.Cydalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.anniversary.anniversary;
import activity.setting.setting2;
import activity.spot.spot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.c2dm.C2DMBaseReceiver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import jp.co.dorvalio.app.cydalin.Accounts;
import jp.co.dorvalio.app.cydalin.C2DMReceiver;
import jp.co.dorvalio.app.cydalin.R;
import jp.co.dorvalio.app.cydalin.StubServerProcess;
import jp.co.dorvalio.app.cydalin.Ui;

import net.talterel.sdk.AdcController;
import net.talterel.sdk.activity.AdcDetailActivity;
import net.talterel.sdk.data.AdcAdData;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowWebView;

/** main's tabs and analytics session, the featured page, the ad detail screen and the push receiver. */
@RunWith(RobolectricTestRunner.class)
public class TabsFeaturedPushTest {
	/**
	 * Extra key under which the detail screen reads its ad; the tests put the AdcAdData here and,
	 * in one test, a null.
	 */
	private static final String AD = "INTENT_PARAM\uff3fADC_DETAIL";

	@BeforeClass
	public static void server() throws Exception {
		StubServerProcess.ensureStarted();
	}

	@After
	public void appStops() {
		// launch is static and read by the push receiver as "the app is running"; clearing it
		// keeps one test's setting out of the next.
		CydalinActivity.launch = false;
	}

	private static List<String> logs(String tag) {
		// Only the message text of each entry, in logging order, so whole sequences can be
		// compared.
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	@Test
	public void mainShowsFiveTabsThatOpenTheirScreens() throws Exception {
		Accounts[] pair = Accounts.couple();
		// Signing in first lets each tab's screen set up with a paired account instead of
		// finishing at once.
		pair[0].signIn(RuntimeEnvironment.getApplication(), pair[1].uid);
		main tabs = Ui.start(main.class, null);
		ShadowTabHost host = shadowOf(tabs.getTabHost());
		String[] tags = { "Talk", "spot", "anniversary", "memo", "Featured" };
		Class<?>[] screens = { Talk.class, spot.class, anniversary.class, memo.class, featured.class };
		int[] icons = { R.drawable.icon_selector1, R.drawable.icon_selector2, R.drawable.icon_selector3,
				R.drawable.icon_selector4, R.drawable.icon_selector5 };
		String[] labels = { "Talk", "Spot", "Calendar", "Memo", "Featured" };
		// The host opens on the Talk tab before any tab is selected.
		assertEquals("Talk", tabs.getTabHost().getCurrentTabTag());
		for (int i = 0; i < 5; i++) {
			tabs.getTabHost().setCurrentTab(i);
			TabHost.TabSpec tab = host.getCurrentTabSpec();
			assertEquals(tags[i], tab.getTag());
			View indicator = shadowOf(tab).getIndicatorAsView();
			ImageView icon = indicator.findViewById(R.id.tab_item_icon);
			// The icon is compared by the resource it was inflated from, since selector drawables
			// cannot be compared directly.
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			assertEquals(labels[i], ((TextView) indicator.findViewById(R.id.tab_item_text)).getText().toString());
			Intent content = shadowOf(tab).getContentAsIntent();
			assertEquals(screens[i].getName(), content.getComponent().getClassName());
			@SuppressWarnings("unchecked")
			ActivityController<Activity> screen = Robolectric.buildActivity((Class<Activity>) screens[i], content).setup();
			assertFalse(tags[i], screen.get().isFinishing());
			// Each screen is torn down before the next, so no screen keeps polling while the later
			// tabs are checked.
			screen.pause().stop().destroy();
		}
	}

	@Test
	public void mainOpensClosesAndUploadsTheAnalyticsSession() {
		ActivityController<main> tabs = Robolectric.buildActivity(main.class).setup();
		// Setup opens, uploads and opens the session again; the pause then closes it and uploads
		// once more, giving five entries in all.
		assertEquals(Arrays.asList("open", "upload", "open"), logs("LocalyticsSession"));
		tabs.pause();
		assertEquals(Arrays.asList("open", "upload", "open", "close", "upload"), logs("LocalyticsSession"));
	}

	@Test
	public void featuredLoadsItsPageWithJavaScript() {
		featured page = Ui.start(featured.class, null);
		WebView web = page.findViewById(R.id.featured_webView);
		assertEquals("https://app.example/featured/", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void featuredSendsOutsideLinksAsViewIntentsAndKeepsOtherPages() {
		featured page = Ui.start(featured.class, null);
		WebView web = page.findViewById(R.id.featured_webView);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Each pair is a link tapped in the page and the data of the view intent it must start.
		// The "over" prefix is dropped, store web pages become market: links, a developer page
		// becomes a market search on pub:, and other outside sites pass through unchanged.
		String[][] links = {
				{ "overhttp://app.example/news", "http://app.example/news" },
				{ "market://details?id=com.example.game", "market://details?id=com.example.game" },
				{ "https://play.google.com/store/apps/details?id=com.example.game", "market://details?id=com.example.game" },
				{ "http://market.android.com/search?q=puzzle", "market://search?q=puzzle" },
				{ "https://play.google.com/store/apps/developer?pub=Example", "market://search?q=pub:Example" },
				{ "https://www.youtube.com/watch?v=abc", "https://www.youtube.com/watch?v=abc" } };
		for (String[] link : links) {
			client.shouldOverrideUrlLoading(web, link[0]);
			Intent out = shadowOf(page).getNextStartedActivity();
			assertEquals(link[0], Intent.ACTION_VIEW, out.getAction());
			assertEquals(link[1], out.getDataString());
		}
		// A link inside the featured site returns false, so the WebView loads it itself and no
		// intent is started.
		assertFalse(client.shouldOverrideUrlLoading(web, "https://app.example/featured/2"));
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void featuredShowsTheErrorPageAndRetriesFromItOrTheMenu() {
		featured page = Ui.start(featured.class, null);
		WebView web = page.findViewById(R.id.featured_webView);
		ShadowWebView shadow = shadowOf(web);
		String failed = "https://app.example/featured/2";

		// A load error swaps in the bundled error page and shows the network dialog while keeping
		// the failed link for a retry.
		shadow.getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", failed);
		assertEquals("file:///android_asset/error.html", shadow.getLastLoadedUrl());
		assertEquals("Network error|Could not connect. Please check your connection and try again.",
				Ui.dialogText(Ui.dialog()));
		((featured.JavaScriptInterface) shadow.getJavascriptInterface("AndroidCommand")).retry();
		// retry is called as the page's script would call it; the reload is posted to the main
		// thread, so the looper must run before the URL is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(failed, shadow.getLastLoadedUrl());

		shadow.getWebViewClient().onReceivedError(web, WebViewClient.ERROR_TIMEOUT, "timeout", failed);
		// Menu item 0 also retries the failed link rather than the error page.
		Ui.menu(page, 0);
		assertEquals(failed, shadow.getLastLoadedUrl());
		Ui.menu(page, 1);
		// Menu item 1 opens setting2.
		Ui.started(page, setting2.class);
	}

	@Test
	public void featuredOpensAServedAdsLinkAloneAndKeepsOpenedLinksFromThePage() {
		// Serves one ad for the package com.example.sample, so store links to that package are
		// routed to the ad's own link.
		AdcController.serve(new AdcAdData("Sample App", "", "", 0, 0, 0f, "", "", "", "https://app.example/ad/1", "",
				"com.example.sample"));
		try {
			featured page = Ui.start(featured.class, null);
			WebView web = page.findViewById(R.id.featured_webView);
			WebViewClient client = shadowOf(web).getWebViewClient();
			// Links that are not for the served package keep their usual routing.
			assertTrue(client.shouldOverrideUrlLoading(web, "overhttp://app.example/news"));
			assertEquals("http://app.example/news", shadowOf(page).getNextStartedActivity().getDataString());
			for (String link : new String[] { "market://details?id=com.example.sample",
					"https://play.google.com/store/apps/details?id=com.example.sample" }) {
				client.shouldOverrideUrlLoading(web, link);
				assertEquals(link, "https://app.example/ad/1", shadowOf(page).getNextStartedActivity().getDataString());
				// Exactly one intent is started per tap; the ad link replaces the store link
				// instead of opening alongside it.
				assertNull(link, shadowOf(page).getNextStartedActivity());
			}
		} finally {
			// Serving nothing again keeps this ad away from the other tests, even when an
			// assertion fails.
			AdcController.serve();
		}
	}

	@Test
	public void featuredReloadsFromTheMenuAndLeavesNoLoadingDialogBehind() {
		featured page = Ui.start(featured.class, null);
		WebView web = page.findViewById(R.id.featured_webView);
		ShadowWebView shadow = shadowOf(web);
		Ui.menu(page, 0);
		assertEquals(1, shadow.getReloadInvocations());

		// Two page starts in a row, as happens during a redirect, must not leave a second loading
		// dialog open once the page finishes.
		shadow.getWebViewClient().onPageStarted(web, "https://app.example/featured/", null);
		shadow.getWebViewClient().onPageStarted(web, "https://app.example/featured/2", null);
		Ui.menu(page, 0);
		assertEquals(2, shadow.getReloadInvocations());
		// Reloading from the menu stays inside the WebView and starts no other screen.
		assertNull(shadowOf(page).getNextStartedActivity());
		shadow.getWebViewClient().onPageFinished(web, "https://app.example/featured/2");
		for (Dialog shown : ShadowDialog.getShownDialogs())
			assertFalse(shown.isShowing());
	}

	@Test
	public void featuredTellsOfAFailedAdRequest() {
		featured page = Ui.start(featured.class, null);
		page.onAdcXMLRequestTimeout(new Exception("timeout"));
		// The timeout callback shows its dialog through the main thread, so the looper is run
		// first.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Ui.string(R.string.talterel_list_view_error_dialog_msg_network),
				shadowOf(Ui.dialog()).getMessage().toString());
		assertTrue(Ui.dialog().isShowing());
	}

	@Test
	public void featuredAsksBeforeClosingOnBack() {
		featured page = Ui.start(featured.class, null);
		// Both halves of the back key are sent, as a real press would send them.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = Ui.dialog();
		assertEquals("Cydalin|Close Cydalin?", Ui.dialogText(ask));
		Ui.press(ask, AlertDialog.BUTTON_POSITIVE);
		assertTrue(page.isFinishing());
		// The result intent carries IS_ALL_FINISH set to YES_ALL_FINISH along with the finish.
		assertEquals("YES_ALL_FINISH", shadowOf(page).getResultIntent().getStringExtra("IS_ALL_FINISH"));
	}

	@Test
	public void adDetailShowsTheAdAndInstallsThroughTheSdk() {
		AdcAdData ad = new AdcAdData("Sample App", "Sample Market", "Games", 300, 200, 50f, "Install and open it",
				"A sample game.", "Version 1.0", "https://app.example/ad/1", "", "com.example.sample");
		AdcDetailActivity detail = Ui.start(AdcDetailActivity.class, new Intent().putExtra(AD, ad));
		assertEquals("Sample App", Ui.shown(detail, R.id.pullUpFromBottom));
		assertEquals("Sample Market", Ui.shown(detail, R.id.both));
		assertEquals("Games", Ui.shown(detail, R.id.gridview));
		// The fourth argument, 300, is shown as "Price: 300", and the sixth, 50f, as "50.0
		// points".
		assertEquals("Price: 300", Ui.shown(detail, R.id.talterel_detail_view_category));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.talterel_detail_view_appName).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.talterel_detail_view_marketName).getVisibility());
		assertEquals("50.0 points", Ui.shown(detail, R.id.talterel_detail_view_price_imageView));
		assertEquals("Install and open it", Ui.shown(detail, R.id.talterel_detail_view_arrow_down));
		assertEquals("A sample game.", Ui.shown(detail, R.id.talterel_detail_view_point_imageView));
		assertEquals("Version 1.0", Ui.shown(detail, R.id.talterel_detail_view_conversion_title_label));

		detail.findViewById(R.id.webview).performClick();
		// The install click logs the ad's link under the SDK's tag instead of opening a browser,
		// so the log is what can be checked.
		assertTrue(logs("[Talterel]").stream().anyMatch(m -> m.contains("https://app.example/ad/1")));
		detail.findViewById(R.id.talterel_detail_view_conversionEditText).performClick();
		// The close view finishes the screen.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void adDetailShowsFreeDropAndNoPointsAndClosesWithoutARecord() {
		AdcAdData ad = new AdcAdData("Sample App", "Sample Market", "", 0, 100, 0f, "", "", "", "", "", "");
		AdcDetailActivity detail = Ui.start(AdcDetailActivity.class, new Intent().putExtra(AD, ad));
		// With a zero price, empty texts and 100 as the fifth argument, the category reads Free,
		// and the name and market views swap visibility compared with the previous ad.
		assertEquals("Free", Ui.shown(detail, R.id.talterel_detail_view_category));
		assertEquals(View.GONE, detail.findViewById(R.id.gridview).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.talterel_detail_view_appName).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.talterel_detail_view_marketName).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.talterel_detail_view_price_imageView).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.talterel_detail_view_install_button).getVisibility());

		// Without an ad in the extra, the screen finishes during setup.
		assertTrue(Ui.start(AdcDetailActivity.class, new Intent().putExtra(AD, (Serializable) null)).isFinishing());
	}

	@Test
	public void adDetailKeepsShowingTheAdWhenRecreated() {
		AdcAdData ad = new AdcAdData("Sample App", "Sample Market", "", 0, -1, 0f, "", "", "", "", "", "");
		ActivityController<AdcDetailActivity> detail = Robolectric
				.buildActivity(AdcDetailActivity.class, new Intent().putExtra(AD, ad)).setup().recreate();
		assertFalse(detail.get().isFinishing());
		assertEquals("Sample App", Ui.shown(detail.get(), R.id.pullUpFromBottom));
	}

	/**
	 * Sends the intent as the system does, a broadcast to the app's package, and runs the service that the
	 * app's receiver hands it to; what that started, or null.
	 */
	private static Intent deliver(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The category must be the app's package, as the system adds it for this kind of
		// broadcast, or the receiver does not match.
		app.sendBroadcast(intent.addCategory(app.getPackageName()));
		// The receiver runs on the main looper, so the looper is idled before looking for the
		// service it started.
		shadowOf(Looper.getMainLooper()).idle();
		Intent handed = shadowOf(app).getNextStartedService();
		assertEquals(C2DMReceiver.class.getName(), handed.getComponent().getClassName());
		ServiceController<C2DMReceiver> service = Robolectric.buildService(C2DMReceiver.class, handed).create()
				.startCommand(0, 1);
		// The service stops itself once the intent is handled, which marks the end of its work.
		Ui.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		Intent started = shadowOf(service.get()).getNextStartedActivity();
		if (started != null)
			assertEquals(DialogActivity.class.getName(), started.getComponent().getClassName());
		return started;
	}

	private static Intent push(String inf) {
		// inf selects the kind of push and alert is the text the dialog shows.
		return new Intent(C2DMBaseReceiver.C2DM_INTENT).putExtra("inf", inf).putExtra("alert", "Aki wrote to you");
	}

	@Test
	public void pushOpensTheDialogThatOpensTheApp() throws Exception {
		DialogActivity dialog = Ui.start(DialogActivity.class, deliver(push("1")));
		assertEquals("Aki wrote to you", Ui.shown(dialog, R.id.dialog_message));
		dialog.findViewById(R.id.OKBtn).performClick();
		// With the app not running, OK on the dialog opens the app's first screen and closes the
		// dialog.
		Ui.started(dialog, CydalinActivity.class);
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void pushWhileRunningOpensOtherKindsOnlyAndErrorsAreHandedOn() throws Exception {
		CydalinActivity.launch = true;
		// While the app runs, a kind 1 push shows no dialog at all.
		assertNull(deliver(push("1")));

		Intent shown = deliver(push("2"));
		// A kind 2 push while running marks the dialog with launch 1, and OK then starts nothing.
		assertEquals(1, shown.getIntExtra("launch", 0));
		DialogActivity dialog = Ui.start(DialogActivity.class, shown);
		dialog.findViewById(R.id.OKBtn).performClick();
		assertNull(shadowOf(dialog).getNextStartedActivity());
		assertTrue(dialog.isFinishing());

		CydalinActivity.launch = false;
		// When not running, launch is present and 0; the default of 1 proves the extra was really
		// set.
		assertEquals(0, deliver(push("2")).getIntExtra("launch", 1));

		deliver(new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		// A registration error is logged under "message" as "err:" followed by the error code.
		assertEquals(Arrays.asList("err:SERVICE_NOT_AVAILABLE"), logs("message"));
	}

	@Test
	public void pushErrorIsSentToTheAppsHandler() throws Exception {
		List<String> handed = new ArrayList<String>();
		// mHandler is static; the handler records the string from each message's data bundle.
		CydalinActivity.mHandler = new Handler(Looper.getMainLooper(),
				m -> handed.add(m.getData().getString("receivedMessageString")));
		deliver(new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT).putExtra("error", "ACCOUNT_MISSING"));
		// The message is posted to the main looper, so it is run before the check.
		shadowOf(Looper.getMainLooper()).idle();
		// Cleared before the assertion so a failure here cannot leave the handler to later tests.
		CydalinActivity.mHandler = null;
		assertEquals(Arrays.asList("err:ACCOUNT_MISSING"), handed);
	}
}
