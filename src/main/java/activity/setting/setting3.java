/*
 * Shows a reduced settings menu from the setting2 layout, with five entries: profile, three web
 * pages and the withdraw screen. onCreate binds each entry to this listener, and onClick compares
 * the tapped view by identity to pick the screen, starting it with request code 2. Unlike
 * setting2, it makes no network request and has no partner or delete entries.
 */
package activity.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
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
import android.widget.ViewFlipper;

import app.Cydalin.BaseActivity;

import jp.co.dorvalio.app.cydalin.R;

public class setting3 extends BaseActivity implements View.OnClickListener {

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
	 * Display height divided by width, e.g. 2400 / 1080 is about 2.22.
	 */
	float density;

	// 項目
	LinearLayout settingText1, settingText4, settingText5, settingText6, settingText7;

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
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Called ahead of setContentView, since window features can't be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager windowmanager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		Display disp = windowmanager.getDefaultDisplay();
		displayWidth = disp.getWidth();
		displayHeight = disp.getHeight();
		density = (float) displayHeight / displayWidth;

		editTextParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each edit-text row gets a tenth of the screen height, e.g. 2400 px gives 240.
		editTextParam.height = displayHeight / 10;

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		pref = getSharedPreferences("Cydalin", MODE_PRIVATE);

		// The five ids looked up below must exist in this layout, or findViewById returns null and
		// the following setOnClickListener call throws.
		setContentView(R.layout.setting2);
		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);

		settingText1 = (LinearLayout) findViewById(R.id.setting_profile);
		settingText1.setOnClickListener(this);
		settingText4 = (LinearLayout) findViewById(R.id.setting_rule);
		settingText4.setOnClickListener(this);
		settingText5 = (LinearLayout) findViewById(R.id.setting_news);
		settingText5.setOnClickListener(this);
		settingText6 = (LinearLayout) findViewById(R.id.setting_faq);
		settingText6.setOnClickListener(this);
		settingText7 = (LinearLayout) findViewById(R.id.setting_repair);
		settingText7.setOnClickListener(this);
	}

	public void onResume() {
		super.onResume();
	}

	public void onClick(View v) {
		Intent intent;
		// Views are matched by reference to the fields set in onCreate; a view not among the five
		// falls through without starting anything.
		if (v == settingText1) {
			intent = new Intent(this, setting_profile.class);
			startActivityForResult(intent, 2);
		} else if (v == settingText4) {
			// setting_web is shared by the three page entries; only the "header" extra, resolved
			// from a string resource, tells them apart.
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
