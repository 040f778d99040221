/*
 * An Android screen for registering with an email address or moving on to login, all of whose
 * state lives in the private preferences file "Cydalin". On creation it builds the agreement
 * notice in one of three languages, picked by the "lan" string resource, and posts a request built
 * from the stored uid and token. Each resume asks once whether to open a help page in the browser,
 * and remembers the answer under "first_url". The register button posts the email with device data
 * to the stored URL and shows one of three dialogs depending on the parsed reply.
 */
package app.Cydalin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.Rennomex.network.network;

import java.util.HashMap;
import java.util.Locale;

import jp.co.dorvalio.app.cydalin.R;

public class top extends BaseActivity implements View.OnClickListener{
	
	Button registBtn;
	Button loginBtn;	
	EditText mailAddressEdit;
	public static Handler mHandler;
	Thread thread;
	/**
	 * Opened in onCreate and read again in onResume and onClick; the activity lifecycle guarantees
	 * onCreate runs before either of them.
	 */
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Android only accepts window features requested before any content is set, so this call
		// has to stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.newuserlogin);
        
        registBtn = (Button)findViewById(R.id.registBtn);
        registBtn.setOnClickListener(this);
        
        loginBtn = (Button)findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(this);
        
        mailAddressEdit = (EditText)findViewById(R.id.mailAddressEdit);
        
        pref = getSharedPreferences("Cydalin", MODE_PRIVATE);
        

		TextView t = (TextView)findViewById(R.id.text4);
		String text = getString(R.string.newuserlogin_4);
		// Only "ja" and "zh" get their own wording; any other value of this resource falls through
		// to the English text.
		String lan = getString(R.string.lan);
		if(lan.equals("ja")){
			t.setText(Html.fromHtml("※<a href=\"http://support.service.example/agreement/\">利用規約</a>を確認、同意の上登録して下さい。"));
		}else if(lan.equals("zh")){
			t.setText(Html.fromHtml("※<a href=\"http://support.service.example/agreement/\">使用协议</a>中的条款请您仔细阅读并予以确认。"));
		}else{
			t.setText(Html.fromHtml("※ Please have read and agree <a href=\"http://support.service.example/agreement/\">Agreement</a> to complete registration"));		
		}
		// Without a movement method the anchor in the HTML would render but would not respond to
		// taps.
		t.setMovementMethod(LinkMovementMethod.getInstance());
		
		HashMap<String, String> nameValuePairs = new HashMap<String, String>();
		nameValuePairs.put("action", "41");
		// Missing uid or token values are sent as empty strings.
		nameValuePairs.put("uid", pref.getString("uid", ""));
		nameValuePairs.put("token", pref.getString("token", ""));
		// When no "url" preference has been stored yet, the literal endpoint is used.
		String json = network.doPost(pref.getString("url", "https://service.example/api/index.php/ServiceController/getServiceName"),nameValuePairs);
		Toast toast = Toast.makeText(this, json, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		
		
		
	}
	

	@Override
	public void onResume(){
		super.onResume();

		// An absent key reads as 0, so the dialog shows on every resume until one of its two
		// buttons writes 1. Dismissing it any other way writes nothing, so it comes back.
		if(pref.getInt("first_url", 0) == 0){
			new AlertDialog.Builder(this)
		    .setMessage("初回限定！ブラウザでこのアプリの使い方をみますか？")
		    .setPositiveButton("はい", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		            // commit writes synchronously, so the flag is saved before the browser
		            // activity takes over.
		            SharedPreferences.Editor editor = pref.edit();
		            editor.putInt("first_url", 1);
		            editor.commit();
		    		Uri uri = Uri.parse("http://support.service.example/sp/");
		    		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		    		startActivity(intent);		
		        }
		    })
		    .setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
					SharedPreferences.Editor editor = pref.edit();
					editor.putInt("first_url", 1);
					editor.commit();				
				}
			}).create().show();
		}
	}


	public void onClick(View v) {
		// Compares object identity against the buttons bound in onCreate.
		if(v == registBtn){
			HashMap<String, String> nameValuePairs = new HashMap<String, String>();
			nameValuePairs.put("action", "1");
			nameValuePairs.put("email", mailAddressEdit.getText().toString());
			// When nothing has been stored yet, the static values held by CydalinActivity are
			// used instead.
			nameValuePairs.put("token", pref.getString("token",CydalinActivity.token));
			nameValuePairs.put("udid", pref.getString("udid",CydalinActivity.deviceId));
			nameValuePairs.put("os",  "1");
			String lan = "";
			try{
				// Normally yields a bare language code such as "ja". If this throws, the fallback
				// is Locale.toString, which can include a region, for example "ja_JP".
				lan = this.getResources().getConfiguration().locale.getLanguage();	
			}catch(Exception e){
				lan = Locale.getDefault().toString();
			}
			
			nameValuePairs.put("lag", lan);
			// With no stored "url" the request goes to an empty address.
			String json = network.doPost(pref.getString("url", ""),nameValuePairs);
			String result = network.JsonParse(json,"resault");
			String error_code = network.JsonParse(json,"error_code");
			// A "resault" value of "0" is treated as success; error_code is consulted only when it
			// is not.
			if(result.equals("0")){
				SharedPreferences.Editor editor = pref.edit();
				// The returned uid is stored under "tmpuid", so the "uid" preference sent from
				// onCreate stays unchanged.
				editor.putString("tmpuid",network.JsonParse(json,"uid"));	
				editor.putString("userkey",network.JsonParse(json,"userkey"));				
				editor.commit();
				
				new AlertDialog.Builder(top.this)
					.setTitle(top.this.getString(R.string.Top2_5))
					.setPositiveButton(top.this.getString(R.string.Top2_2), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();			
			}else if(error_code.equals("10")){
				new AlertDialog.Builder(top.this)
					.setMessage(top.this.getString(R.string.Top2_1))
					.setPositiveButton(top.this.getString(R.string.Top2_2), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();
				
			}else{
				// Any reply that is neither success nor error code "10" ends up here.
				new AlertDialog.Builder(top.this)
					.setMessage(top.this.getString(R.string.Top2_3))
					.setPositiveButton(top.this.getString(R.string.Top2_4), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();			
			}
		}else if(v == loginBtn){
			Intent intent = new Intent(this, login.class);
			startActivityForResult(intent, 2);	
			// Finishing removes this screen from the back stack, so pressing back in login does
			// not come back here.
			finish();
		}
	}

}
