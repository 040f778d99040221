/*
 * Shows one of several support web pages inside a WebView, with the page chosen by the header text
 * passed in. onCreate reads the "header" extra, shows it as the title and prepares the WebView,
 * and onResume maps that text to a page address and loads it.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.Cydalin.BaseActivity;

import jp.co.dorvalio.app.cydalin.R;

public class setting_web extends BaseActivity implements View.OnClickListener {
	LinearLayout mainLayout, mainLayout2, chatLayout, editLayout;
	ViewFlipper viewFlipper;
	SharedPreferences pref;

	TextView header;
	TextView nickText, 
					mailText, 
					birthText, 
					sexText, 
					passwordText;
	Button partnerResetBtn, 
					resultResetBtn1, 
					confirmResetBtn1,
					resultResetBtn2, 
					sendBtn, 
					faceBtn;
	EditText editText1, 
					editText2;
	LinearLayout 	editTextFirstLayout, 
								editTextOpenLayout;
	WebView web;
	Handler mHandler;
	
	int webViewFlag;
	int viewFlipperFlag;
	InputMethodManager imm;
	int intentFlag;

	int resumeFlag;
	float density;
	int displayWidth, 
			displayHeight;

	static final int FP = LinearLayout.LayoutParams.FILL_PARENT;
	static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;

	LinearLayout.LayoutParams editTextParam;
	LayoutInflater inflater;

	String headerText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ウィンドウタイトルをつけない
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 画面サイズを取得
		WindowManager windowmanager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display disp = windowmanager.getDefaultDisplay();
		displayWidth = disp.getWidth();
		displayHeight = disp.getHeight();

		// The height-to-width ratio, e.g. 800 / 480 ≈ 1.67.
		density = (float) displayHeight / displayWidth;

		// EditText 用のレイアウトパラメータを定義
		editTextParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		editTextParam.height = displayHeight / 10;

		pref = getSharedPreferences("Cydalin", MODE_PRIVATE);

		// Set only after requestWindowFeature, which must be called before any content is set.
		setContentView(R.layout.setting_web);
		header = (TextView) findViewById(R.id.header);

		// ヘッダーにIntentで取ってきた、文字列を表示する。
		Intent intent = getIntent();
		// The header text is kept in a field because onResume compares it against string resources
		// to pick the page.
		headerText = intent.getStringExtra("header");
		header.setText(intent.getStringExtra("header"));

		web = (WebView) findViewById(R.id.webView);

		// JavaScript is enabled so the loaded pages can run their scripts.
		web.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links the user follows open inside this WebView instead of
		// being handed to an external browser.
		web.setWebViewClient(new WebViewClient());

	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The page is chosen by matching the title against the setting_8, setting_9 and setting_10
		// strings. Text that matches none loads nothing. The load repeats on every resume, which
		// reloads the page when the user returns.
		if (headerText.equals(getString(R.string.setting_8))) {
			web.loadUrl("http://support.app.example/agreement/");
		} else if (headerText.equals(getString(R.string.setting_9))) {
			web.loadUrl("http://support.app.example/announce/");
		} else if (headerText.equals(getString(R.string.setting_10))) {
			web.loadUrl("http://support.app.example/faq/");
		}
	}

	@Override
	public void onClick(View v) {

	}

}
