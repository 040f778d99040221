/*
 * Shows the splash screen, fills the static values that other screens read, and after one second
 * chooses and opens the first real screen. The choice in nextScreen uses the stored uid and pid
 * and, when needed, two server posts; it runs inside the delayed runnable.
 */
package app.Cydalin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Window;

import app.Rennomex.network.network;

import java.util.HashMap;

import jp.co.dorvalio.app.cydalin.R;

/**
 * The start. It shows the splash, keeps the values the other screens read from here, stores the
 * API endpoint as the "url" preference and then opens top, or for a stored account the screen
 * login would open.
 */
public class CydalinActivity extends BaseActivity {
	/**
	 * Fallback when the "token" preference is missing.
	 */
	public static String token = "";
	public static String deviceId = "";
	public static String uid = "";
	/** Set while the app runs; main.onDestroy clears it. */
	public static boolean launch = false;
	/**
	 * Created in onCreate on the main thread, so posted runnables run there.
	 */
	public static Handler mHandler;
	/** The typeface the list adapters set on their texts. */
	public static Typeface t;

	SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);

		launch = true;
		mHandler = new Handler();
		// Set before any list screen needs it; adapters read this static.
		t = Typeface.DEFAULT;
		deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		pref = getSharedPreferences("Cydalin", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Written on every start, so the stored endpoint is replaced each time the app launches;
		// later posts read it back as the "url" preference.
		editor.putString("url", "https://service.example/api/index.php/ServiceController/getServiceName");
		editor.commit();
		// An empty uid means no stored account, and nextScreen then goes straight to top.
		uid = pref.getString("uid", "");

		// After a 1000 ms splash, the screen picked by nextScreen opens and the splash finishes,
		// so Back does not return to it.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				startActivity(new Intent(CydalinActivity.this, nextScreen()));
				finish();
			}
		}, 1000);
	}

	/**
	 * top without a stored uid; otherwise as login routes: main when paired, else pairRegist when
	 * the profile has a nickname, else newRegist.
	 */
	private Class<?> nextScreen() {
		// Checks run cheapest first: no uid needs no network, and a stored pid needs no network
		// either.
		if (uid.equals(""))
			return top.class;
		if (!pref.getString("pid", "").equals(""))
			return main.class;
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("action", "41");
		param.put("uid", uid);
		param.put("token", pref.getString("token", token));
		// A failed post gives "", and JsonParse then gives "error" for every key.
		String json = network.doPost(pref.getString("url", ""), param);
		String pearid = network.JsonParse(json, "pearid");
		// Both the pearid and a "resault" of "0" are required; the pid is then saved, so the next
		// start takes the earlier shortcut.
		if (!pearid.equals("") && network.JsonParse(json, "resault").equals("0")) {
			pref.edit().putString("pid", pearid).commit();
			return main.class;
		}
		// Reuses the same map, so uid and token stay, action is replaced and targetid is added.
		param.put("action", "23");
		param.put("targetid", uid);
		String nick = network.JsonParse(network.doPost(pref.getString("url", ""), param), "nick");
		// An empty nick leads to newRegist, and any other value leads to pairRegist.
		return nick.equals("") ? newRegist.class : pairRegist.class;
	}
}
