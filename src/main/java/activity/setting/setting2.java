/*
 * Shows the settings menu: onCreate wires seven entries to this listener, and onClick sends each
 * tap to another settings screen, always with request code 2. onCreate also starts a background
 * POST with the stored token and uid. Its reply goes back to the main thread through mHandler,
 * which stores pearid and bind and relabels the delete entry. onClick reads those same two fields,
 * so the delete entry's target matches its label only after the reply has arrived. The partner
 * entry instead checks the stored "pid" preference, which both deletion screens reset to empty.
 */
package activity.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.Cydalin.BaseActivity;
import app.Cydalin.CydalinActivity;
import app.Rennomex.network.network;

import java.util.HashMap;

import jp.co.dorvalio.app.cydalin.R;

/**
 * Settings menu for an account that may have a partner. The delete entry's label and target both
 * come from the server reply fetched from onCreate.
 */
public class setting2 extends BaseActivity implements View.OnClickListener {

	/**
	 * Opened on the "Cydalin" file in onCreate and read both on the main thread and inside the
	 * background request.
	 */
	SharedPreferences pref;

	// //////////////////////////////////////表示系/////////////////////////////////////
	LayoutInflater inflater;
	LinearLayout mainLayout;
	LinearLayout editTextFirstLayout;
	LinearLayout editTextOpenLayout;
	LinearLayout mainLayout2;
	LinearLayout chatLayout;
	LinearLayout layout, layout2, layout3, layout4;
	TextView header;
	Animation inFromLeftAnimation, outToLeftAnimation, inFromRightAnimation, outToRightAnimation;
	static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	static final int FP = LinearLayout.LayoutParams.FILL_PARENT;
	Button sendBtn;
	Button faceBtn;

	int displayWidth;
	int displayHeight;
	/**
	 * Set to display height divided by width, e.g. 1920 / 1080 gives about 1.78.
	 */
	float density;

	// 項目
	LinearLayout settingText1, settingText2, settingText3, settingText4, settingText5, settingText6, settingText7;
	/**
	 * Filled only by the main-thread Runnable posted after the request; onClick compares them with
	 * "" and with the strings "0" and "-1".
	 */
	String pearid = "", bind = "";
	// //////////////////////////////////////レイアウト・表示系//////////////////////////////////////
	InputMethodManager imm; // ソフトキーボード制御マネージャ
	ViewFlipper viewFlipper;
	Button confirmResetBtn1;
	Button resultResetBtn1;
	Button resultResetBtn2;
	Button partnerResetBtn;

	// //////////////////////////////////////編集系テキスト//////////////////////////////////////// 
	EditText editText1;
	EditText editText2;
	LinearLayout.LayoutParams editTextParam;

	// //////////////////////////////////////その他//////////////////////////////////////
	LinearLayout editLayout;
	WebView web;
	int viewFlipperFlag;
	int webViewFlag;
	int resumeFlag;
	int intentFlag;
	/**
	 * Created in onCreate on the main thread, so Runnables the worker thread posts to it run where
	 * views may be touched.
	 */
	Handler mHandler;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager windowmanager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		Display disp = windowmanager.getDefaultDisplay();
		displayWidth = disp.getWidth();
		displayHeight = disp.getHeight();
		density = (float) displayHeight / displayWidth;

		editTextParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// One tenth of the screen height in pixels, e.g. 1920 gives 192.
		editTextParam.height = displayHeight / 10;

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		pref = getSharedPreferences("Cydalin", MODE_PRIVATE);

		setContentView(R.layout.setting);
		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);

		settingText1 = (LinearLayout) findViewById(R.id.setting_profile);
		settingText1.setOnClickListener(this);
		settingText2 = (LinearLayout) findViewById(R.id.setting_partner);
		settingText2.setOnClickListener(this);
		settingText3 = (LinearLayout) findViewById(R.id.setting_delete);
		settingText3.setOnClickListener(this);
		settingText4 = (LinearLayout) findViewById(R.id.setting_rule);
		settingText4.setOnClickListener(this);
		settingText5 = (LinearLayout) findViewById(R.id.setting_news);
		settingText5.setOnClickListener(this);
		settingText6 = (LinearLayout) findViewById(R.id.setting_faq);
		settingText6.setOnClickListener(this);
		settingText7 = (LinearLayout) findViewById(R.id.setting_repair);
		settingText7.setOnClickListener(this);

		// Assigned before the thread starts, so mHandler is non-null when the worker posts its
		// result.
		mHandler = new Handler();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// ポスト用アクセス
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("action", "41");
				// Uses the saved token and uid, falling back to the static values on
				// CydalinActivity when a preference is absent.
				map.put("token", pref.getString("token", CydalinActivity.token));
				map.put("uid", pref.getString("uid", CydalinActivity.uid));
				// The reply is read on the main thread below, where the label is chosen. Until it
				// comes, pearid and bind stay empty and the delete entry does nothing.
				final String result = network.doPost(pref.getString("url",
						"https://app-server.example/api/index.php/ServiceController/getServiceName"), map);

				mHandler.post(new Runnable() {
					public void run() {
						Toast toast = Toast.makeText(setting2.this, result, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);

						/**
						 * 結果をJSON形式の文字列から取り出す
						 */
						bind = network.JsonParse(result, "bind");
						pearid = network.JsonParse(result, "pearid");

						TextView deleteLabel = (TextView) findViewById(R.id.breakup);
						// Worked cases: pearid "12" with bind "0" shows the pair-delete label, and
						// pearid "12" with bind "-1" shows the library-delete label; an empty
						// pearid or any other bind keeps the layout's own text.
						if (!pearid.equals("") && bind.equals("0"))
							deleteLabel.setText(R.string.setting_pairdelete_1);
						else if (!pearid.equals("") && bind.equals("-1"))
							deleteLabel.setText(R.string.setting_librarydelete_1);
					}
				});
			}
		}).start();

	}// onCreate

	public void onResume() {
		super.onResume();
	}

	public void onClick(View v) {
		Intent intent;
		if (v == settingText1) {
			intent = new Intent(this, setting_profile.class);
			startActivityForResult(intent, 2);
		} else if (v == settingText2) {
			// An empty or absent "pid" opens the screen for registering a new partner;
			// setting_pair_delete and setting_librarydelete both reset "pid" to "", so the next
			// tap after a deletion lands here.
			if (pref.getString("pid", "").equals("")) {
				intent = new Intent(this, setting_new_partner.class);
				startActivityForResult(intent, 2);
			} else {
				intent = new Intent(this, setting_partner.class);
				startActivityForResult(intent, 2);
			}
		} else if (v == settingText3) {
			// Same conditions as the label choice in onCreate, so the screen opened matches the
			// text shown; when neither holds, the tap starts nothing.
			if (!pearid.equals("") && bind.equals("0")) {
				intent = new Intent(this, setting_pair_delete.class);
				startActivityForResult(intent, 2);
			} else {
				if (!pearid.equals("") && bind.equals("-1")) {
					intent = new Intent(this, setting_librarydelete.class);
					startActivityForResult(intent, 2);
				}
			}

		} else if (v == settingText4) {
			// The three web entries all open setting_web and differ only in the "header" extra, a
			// string resource resolved here.
			intent = new Intent(this, setting_web.class);
			intent.putExtra("header", getString(R.string.setting_8));
			startActivityForResult(intent, 2);
		} else if (v == settingText5) {
			intent = new Intent(this, setting_web.class);
			intent.putExtra("header", getString(R.string.setting_9));
			startActivityForResult(intent, 2);
		} else if (v == settingText6) {
			intent = new Intent(this, setting_web.class);
			intent.putExtra("header", getString(R.string.setting_10));
			startActivityForResult(intent, 2);
		} else if (v == settingText7) {
			intent = new Intent(this, setting_withdraw.class);
			startActivityForResult(intent, 2);
		}
	}

}
