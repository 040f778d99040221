/*
 * Shows the partner's profile as read-only text: onCreate binds the nickname, mail, birthday and
 * sex views, and every onResume calls setProfile to fetch the data again. setProfile posts action
 * "23" on a background thread, with the partner id saved under "pid" as the target, then hands the
 * JSON reply back to the main thread through mHandler to fill the views. The options menu offers
 * one reload item, which calls setProfile again.
 */
package activity.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

public class setting_partner extends BaseActivity implements View.OnClickListener {
	LinearLayout mainLayout, mainLayout2, chatLayout, editLayout;
	ViewFlipper viewFlipper;
	SharedPreferences pref;
	
	TextView header, nickText, mailText, birthText, sexText, passwordText;
	Button partnerResetBtn, resultResetBtn1, confirmResetBtn1,
			resultResetBtn2, sendBtn, faceBtn;
	EditText editText1, editText2;
	LinearLayout editTextFirstLayout, editTextOpenLayout;
	WebView web;
	Handler mHandler;
	int webViewFlag;
	int viewFlipperFlag;
	InputMethodManager imm;

	int intentFlag;
	
	int resumeFlag;
	float density;
	int displayWidth, displayHeight;

	static final int FP = LinearLayout.LayoutParams.FILL_PARENT;
	static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;	
	
	LinearLayout.LayoutParams editTextParam;

	LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ウィンドウタイトルをつけない
		requestWindowFeature(Window.FEATURE_NO_TITLE);
				
		// 画面サイズを取得
		WindowManager windowmanager = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display disp = windowmanager.getDefaultDisplay();
		displayWidth = disp.getWidth();
		displayHeight = disp.getHeight();
		
		// Ratio of screen height to width rather than a pixel density: for example, an 800 by 480
		// display gives 800 / 480 ≈ 1.67.
		density = (float)displayHeight / displayWidth;
		
		// EditText 用のレイアウトパラメータを定義
		editTextParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// One tenth of the screen height: 800 pixels gives rows 80 pixels high, and integer
		// division drops any remainder.
		editTextParam.height = displayHeight / 10;

		// Private preferences that hold the session values read in setProfile: token, uid, pid and
		// an optional server url.
		pref = getSharedPreferences("Cydalin", MODE_PRIVATE);

		// setContentView comes after requestWindowFeature, because window features must be
		// requested before any content is set.
		setContentView(R.layout.setting_partner2);
		nickText = (TextView) findViewById(R.id.partner_nickname_edit);
		mailText = (TextView) findViewById(R.id.partner_mailaddress_edit);
	
		birthText = (TextView) findViewById(R.id.partner_birthday_edit);
		sexText = (TextView) findViewById(R.id.partner_sex_edit);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setProfile();
	}
	
	private void setProfile() {
		// The Handler is created here on the main thread, since onResume and the menu both run
		// there, so Runnables posted to it update the views on that thread. It is assigned before
		// the worker thread starts, so the worker never sees an unset handler.
		mHandler = new Handler();

		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();

				params.put("action", "23");
				// If no token or uid is stored, the values held statically on CydalinActivity are
				// sent instead.
				params.put("token", pref.getString("token", CydalinActivity.token));
				params.put("uid", pref.getString("uid", CydalinActivity.uid));
				// ここはpid
				params.put("targetid", pref.getString("pid",""));

				// doPost blocks, which is why it runs on the worker thread; the server address
				// comes from the "url" preference, with a fixed address as the fallback.
				final String json = network.doPost(pref.getString("url", "https://app.example/api/index.php/ServiceController/getServiceName"), params);

				
				// Views may only be touched on the main thread, so the parsed fields are applied
				// inside a Runnable posted to mHandler.
				mHandler.post(new Runnable(){
					public void run(){
						Toast.makeText(setting_partner.this, json, Toast.LENGTH_LONG).setGravity(Gravity.CENTER, 0, 0);
						
						nickText.setText(network.JsonParse(json, "nick"));
						
						mailText.setText(network.JsonParse(json, "email"));
			
						birthText.setText(network.JsonParse(json, "bird"));
						
						// Only a "sex" value of exactly "0" shows the male label; any other value
						// shows the female label.
						if(network.JsonParse(json, "sex").equals("0")){
							sexText.setText("男");
						}else{
							sexText.setText("女");
						}
					}	
				});	
			}
		}).start();
		

	}
	
	
	// Menuの表示
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.clear();
        // Menu.NONE is 0, so this reload item arrives in onOptionsItemSelected as item id 0.
        menu.add(0, Menu.NONE, Menu.NONE, "再度読み込み").setIcon(android.R.drawable.ic_menu_rotate);
        return true;
    }
   
    // Menuが選択された時の処理
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
    	Intent intent;
        // Item 0 starts a fresh fetch; both branches return true to mark the selection as handled.
        switch(item.getItemId()){
        case 0:
        	setProfile();
            break;
        case 1:
        	intent = new Intent(this, setting_profile_edit.class);
 	        startActivityForResult(intent, 2);
 	        
            break;
        }
        return true;
    }
    
	@Override
	public void onClick(View v) {

	}

}
