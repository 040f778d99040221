/*
 * Shows one button that opens pairRegist with request code 2; the rest of onCreate measures the
 * display and opens the "Cydalin" preferences. setting2 sends the user here when no "pid" is
 * stored.
 */
package activity.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.Cydalin.BaseActivity;
import app.Cydalin.pairRegist;

import jp.co.dorvalio.app.cydalin.R;

public class setting_new_partner extends BaseActivity implements View.OnClickListener {

	SharedPreferences pref;

	// //////////////////////////////////////表示系/////////////////////////////////////
	LayoutInflater inflater;
	LinearLayout mainLayout;
	LinearLayout editTextFirstLayout;
	LinearLayout editTextOpenLayout;
	LinearLayout mainLayout2;
	LinearLayout chatLayout;
	
	TextView header;
	static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	static final int FP = LinearLayout.LayoutParams.FILL_PARENT;
	String headerText;
	int displayWidth;
	int displayHeight;
	float density;

	// 項目
	Button newRegistBtn;
	TextView nickText, mailText, passwordText, sexText, birthText;

	// //////////////////////////////////////レイアウト・表示系//////////////////////////////////////
	InputMethodManager imm; // ソフトキーボード制御マネージャ
	ViewFlipper viewFlipper;
	// //////////////////////////////////////編集系テキスト//////////////////////////////////////// 
	EditText editText1;
	EditText editText2;
	LinearLayout.LayoutParams editTextParam;

	// //////////////////////////////////////その他//////////////////////////////////////
	Handler mHandler;
	
	
	LinearLayout editLayout;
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

		// Set before setContentView, where Android requires window features to be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager windowmanager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		Display disp = windowmanager.getDefaultDisplay();
		displayWidth = disp.getWidth();
		displayHeight = disp.getHeight();
		// Height over width, e.g. 1280 / 720 gives about 1.78.
		density = (float) displayHeight / displayWidth;

		editTextParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A tenth of the display height, e.g. 1280 px gives 128.
		editTextParam.height = displayHeight / 10;
		pref = getSharedPreferences("Cydalin", MODE_PRIVATE);

		setContentView(R.layout.setting_new_partner);
		// R.id.pairRegistBtn must be in the setting_new_partner layout, or findViewById returns
		// null and the next line throws.
		newRegistBtn = (Button) findViewById(R.id.pairRegistBtn);
		newRegistBtn.setOnClickListener(this);
	}

	public void onResume() {
		super.onResume();
	}

	public void onClick(View v) {
		// The button is compared by reference with the field set in onCreate; any other view is
		// ignored.
		if (v == newRegistBtn) {
			// pairRegist is started for a result while this screen stays on the back stack, unlike
			// the two delete screens, which finish themselves.
			Intent intent = new Intent(this, pairRegist.class);
			startActivityForResult(intent, 2);
		}
	}
}
