/*
 * Shows the partner reset button. Confirming its dialog makes a worker thread post action "22"
 * with the stored token and uid. The main thread then clears "pid", returns RESULT_OK with
 * IS_ALL_FINISH=YES_ALL_FINISH and starts pairRegist. The request and follow-up steps match
 * setting_librarydelete; this screen differs in its layout, button id and dialog text, and in
 * calling finish before startActivityForResult.
 */
package activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import app.Cydalin.CydalinActivity;
import app.Cydalin.pairRegist;
import app.Rennomex.network.network;

import java.util.HashMap;

import jp.co.dorvalio.app.cydalin.R;

public class setting_pair_delete extends BaseActivity implements View.OnClickListener {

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
	Button sendBtn;
	Button faceBtn;
	String headerText;
	int displayWidth;
	int displayHeight;
	float density;

	// 項目
	Button deleteBtn;
	TextView nickText, mailText, passwordText, sexText, birthText;
	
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

		// Requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager windowmanager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		Display disp = windowmanager.getDefaultDisplay();
		displayWidth = disp.getWidth();
		displayHeight = disp.getHeight();
		// Height divided by width, e.g. 1920 / 1080 gives about 1.78.
		density = (float) displayHeight / displayWidth;

		editTextParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A tenth of the screen height, e.g. 1920 gives 192 px.
		editTextParam.height = displayHeight / 10;
		pref = getSharedPreferences("Cydalin", MODE_PRIVATE);

		setContentView(R.layout.setting_pairdelete);

		header = (TextView) findViewById(R.id.header);
		
		// The partnerresetBtn view from the setting_pairdelete layout is the only control wired to
		// this listener.
		deleteBtn = (Button) findViewById(R.id.partnerresetBtn);
		deleteBtn.setOnClickListener(this);
	}

	public void onResume() {
		super.onResume();
	}

	public void onClick(View v) {
		if (v == deleteBtn) {
			AlertDialog.Builder button_dialog = new AlertDialog.Builder(this);
			button_dialog.setMessage(getString(R.string.setting_pairdelete_5)).setPositiveButton(
					getString(R.string.Setting_withdraw_3), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// Created inside the dialog callback, which runs on the main thread,
							// so the Runnable posted below runs there too.
							mHandler = new Handler();

							new Thread(new Runnable() {
								@Override
								public void run() {
									// ポスト用アクセス
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("action", "22");
									map.put("token", pref.getString("token", CydalinActivity.token));
									map.put("uid", pref.getString("uid", CydalinActivity.uid));
									// The return value is ignored; the main-thread steps follow
									// once doPost returns.
									network.doPost(pref.getString("url",
											"https://app-server.example/api/index.php/ServiceController/getServiceName"), map);

									mHandler.post(new Runnable() {
										public void run() {
											SharedPreferences.Editor e = pref.edit();
											// An empty "pid" sends setting2's partner entry to
											// setting_new_partner from then on.
											e.putString("pid", "");
											e.commit();
							
											Intent intent = new Intent(setting_pair_delete.this, pairRegist.class);
							
											//呼び出し元を終了させる
											Intent i = new Intent();
											// Returned with RESULT_OK to whichever activity
											// started this one for a result.
											i.putExtra("IS_ALL_FINISH", "YES_ALL_FINISH");	
											setResult(RESULT_OK,i);
											finish();
											// finish() does not end this Runnable, so pairRegist
											// is still started after the result is set.
											startActivityForResult(intent, 2);
										}
									});
								}
							}).start();
						}
					}).setNegativeButton(getString(R.string.Setting_withdraw_2), new DialogInterface.OnClickListener() {

				// Cancelling closes the dialog with no request sent and no preference changed.
				public void onClick(DialogInterface dialog, int which) {

				}
			});

			button_dialog.create().show();
		}
	}
}
