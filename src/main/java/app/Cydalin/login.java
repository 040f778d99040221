/*
 * Signs a user in or requests a password reset, then routes a signed-in user to the next screen. A
 * tap on loginBtn builds an action "31" request from the typed email and password plus the stored
 * uid, udid and token. The request is sent on a worker thread, and the uid and userkey reply is
 * judged back on the UI thread through mHandler. After a successful sign-in, the dialog's button
 * starts a second worker thread. That thread sends action "41" and, when no pid is stored, an
 * action "23" lookup and a second action "41" request, whose replies choose between main,
 * pairRegist and newRegist. A tap on resetBtn sends action "28" with the address typed into
 * mailAddressEdit.
 */
package app.Cydalin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import app.Rennomex.network.network;

import java.util.HashMap;

import jp.co.dorvalio.app.cydalin.R;

/**
 * Sign-in screen. It posts the typed email and password, stores the returned uid and userkey in
 * the "Cydalin" preferences, then opens the tabs, pairing or registration screen.
 */
public class login extends BaseActivity implements View.OnClickListener {
	Button loginBtn;
	Button resetBtn;

	/**
	 * Only the reset request reads this field; the sign-in request takes its email from mailEdit
	 * instead.
	 */
	EditText mailAddressEdit;
	EditText mailEdit;
	EditText passEdit;

	int displayWidth;
	int displayHeight;
	/**
	 * Despite the name, density holds height divided by width, so a 1080 x 1920 display gives
	 * 1920/1080 ≈ 1.78.
	 */
	float density;
	
	SharedPreferences pref;
    SharedPreferences.Editor editor;
	Handler mHandler;
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // requestWindowFeature must run before setContentView, which comes later in this method;
        // Android throws if a window feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//タイトル非表示
        
        //画面サイズ取得
        WindowManager windowmanager = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display disp = windowmanager.getDefaultDisplay();
        displayWidth = disp.getWidth();
        displayHeight = disp.getHeight();
        // The cast to float matters, because integer division would give 1 for 1920/1080.
        density=(float)displayHeight/(float)displayWidth;
        
        // The same "Cydalin" preference file is read by makeup, so uid, token and pid are
        // shared across screens.
        pref=getSharedPreferences("Cydalin",MODE_PRIVATE);
        
        // The layout must be in place before findViewById, or every lookup below returns null.
        setContentView(R.layout.log);
        loginBtn=(Button)findViewById(R.id.loginBtn2);
        loginBtn.setOnClickListener(this);

        resetBtn=(Button)findViewById(R.id.resetBtn);
        resetBtn.setOnClickListener(this);

        mailAddressEdit=(EditText)findViewById(R.id.mailEdit2);        
        mailEdit=(EditText)findViewById(R.id.mailEdit);
        passEdit=(EditText)findViewById(R.id.passEdit);
        
        // The requests run off the UI thread; their replies are handled back on it through
        // mHandler.
        mHandler=new Handler();
    }
    public void onClick(View v) {
    	// Buttons are matched by reference, so only the two fields assigned in onCreate are
    	// handled; any other view is ignored.
    	if(v==loginBtn){
    		//login action:31
    		HashMap<String,String> param=new HashMap<String, String>();
    		param.put("action", "31");
    		// uid falls back to an empty string, while udid and token fall back to the static
    		// values on CydalinActivity.
    		param.put("uid", pref.getString("uid", ""));
    		param.put("email", mailEdit.getText().toString());
    		param.put("pwd", passEdit.getText().toString());
    		param.put("udid", pref.getString("udid", CydalinActivity.deviceId));
    		param.put("token", pref.getString("token", CydalinActivity.token));
    		param.put("os", "1");
    		
    		new Thread(new Runnable(){
    		public void run(){
    		// The endpoint comes from the "url" preference when present, otherwise from the fixed
    		// address.
    		String json=network.doPost(pref.getString("url", "https://service.example/api/index.php/ServiceController/getServiceName"), param);
    		network.JsonParse(json, "resault");
    		String uid=network.JsonParse(json, "uid");
    		Log.d("uid",uid);
    		String userkey=network.JsonParse(json, "userkey");
    		
    		mHandler.post(new Runnable(){
    		public void run(){
    		// Sign-in counts as successful only when uid has more than 5 characters and userkey is
    		// not empty. For example, a 5-character uid with any userkey takes the failure branch
    		// and shows the Login_4 dialog.
    		if(uid.length()>5&&userkey.length()>=1){
    			//ログイン成功
    			SharedPreferences.Editor editor=pref.edit();
    			editor.putString("userkey", userkey);
    			editor.putString("uid", uid);
    			// commit writes synchronously, so uid is already stored when the follow-up thread
    			// reads it back from pref.
    			editor.commit();
        		// Only the positive button continues the flow; closing the dialog any other way
        		// leaves the user on this screen.
        		new AlertDialog.Builder(login.this)
                .setMessage(getString(R.string.Login_1))
                .setPositiveButton(getString(R.string.Login_3),new DialogInterface.OnClickListener(){
                	public void onClick(DialogInterface dialog,int which){
                		// The dialog callback runs on the UI thread, so the further requests are
                		// moved onto a new worker thread.
                		new Thread(new Runnable(){
                		public void run(){
                		HashMap<String,String> param2=new HashMap<String, String>();
                		param2.put("action", "41");
                		param2.put("uid", pref.getString("uid", CydalinActivity.uid));
                		param2.put("token", pref.getString("token", CydalinActivity.token));
                		// When a pid is already stored, this is the only request sent before main
                		// opens.
                		network.doPost(pref.getString("url", "https://service.example/api/index.php/ServiceController/getServiceName"), param2);

                		// A missing pid reads as the default "", which means no pairing is stored
                		// yet.
                		if(pref.getString("pid", "").equals("")){
                			//ペアなし
                    		HashMap<String,String> param=new HashMap<String, String>();
                    		param.put("action", "23");
                    		param.put("token", pref.getString("token", CydalinActivity.token));
                    		param.put("uid",pref.getString("uid", ""));
                    		// Both uid and targetid carry the signed-in user's own uid.
                    		param.put("targetid",pref.getString("uid", ""));
                    		
                    		String json=network.doPost(pref.getString("url", "https://service.example/api/index.php/ServiceController/getServiceName"), param);
                    		
                    		
                    		String nick=network.JsonParse(json, "nick");

                    		HashMap<String,String> param3=new HashMap<String, String>();
                    		param3.put("action", "41");
                    		param3.put("uid", pref.getString("uid", ""));
                    		// Unlike the earlier requests, token falls back to "" here rather than
                    		// to CydalinActivity.token.
                    		param3.put("token", pref.getString("token", ""));
                    		String json3=network.doPost(pref.getString("url", "https://service.example/api/index.php/ServiceController/getServiceName"), param3);
                    		Log.d("json",json3);
                    		String pearid=network.JsonParse(json3, "pearid");
                    		network.JsonParse(json3, "bind");
                    		String result=network.JsonParse(json3, "resault");
                    		// pid is stored only for a non-empty pearid, so an empty reply leaves
                    		// pid unset and the next sign-in comes through this branch again.
                    		if(!pearid.equals("")){
                    			SharedPreferences.Editor e = pref.edit();
                    			e.putString("pid", pearid);
                    			e.commit();
            	        	}
                    	
            	        	mHandler.post(new Runnable(){
            	        	public void run(){
            	        	// Routing uses three cases. A non-empty pearid with resault "0" opens
            	        	// main, and a non-empty nick otherwise opens pairRegist. Anything else
            	        	// opens newRegist. For example, pearid "" and nick "abc" lead to
            	        	// pairRegist.
            	        	if(!pearid.equals("")&&result.equals("0")){
            	        		//ペアリング済み
            	        		Intent intent2 = new Intent(login.this, main.class);
                    			startActivityForResult(intent2,2);
                    			
                                Intent intent3 = new Intent();
                                intent3.putExtra("IS_ALL_FINISH","YES_ALL_FINISH");
                                // setResult has to come before finish for the caller to receive
                                // the IS_ALL_FINISH extra.
                                setResult(RESULT_OK,intent3);
                                finish();
            	        	}else if(!nick.equals("")){
            	        		Intent intent2 = new Intent(login.this, pairRegist.class);
                    			startActivityForResult(intent2,2);
            	        	}else{
            	        		Intent intent3 = new Intent(login.this, newRegist.class);
            	        		startActivityForResult(intent3,2);
            	        	}
            	        	// finish runs in all three branches, so this screen always closes once
            	        	// the next one is started.
            	        	finish();
            	        	}
            	        	});
                		}else{
                			// With a stored pid, main opens directly and no result is set for the
                			// caller.
                			mHandler.post(new Runnable(){
                			public void run(){
                			Intent intent2 = new Intent(login.this, main.class);
                			startActivityForResult(intent2,2);
                    	
                 
                			finish();
                			}
                			});
                		}
                		}
                		}).start();
                	}
                }).create().show();
    		}else{
    			//ログイン失敗
    			new AlertDialog.Builder(login.this)
    	        .setTitle(getString(R.string.Login_4))
    	        .setMessage(getString(R.string.Login_5))
    	        .setPositiveButton(getString(R.string.Login_6),new DialogInterface.OnClickListener(){
    	        	// The empty handler means the button only closes the dialog.
    	        	public void onClick(DialogInterface dialog,int which){
    	        	}
    	        }).create().show();
    		}
    		}
    		});
    		}
    		}).start();
    	}else if(v==resetBtn){
    		//パスワードリセット
    		//reset password action:28
    		HashMap<String,String> param=new HashMap<String, String>();
    		param.put("action", "28");
    		param.put("email", mailAddressEdit.getText().toString());
    		// The reset request carries no uid or password, only the address and the token.
    		param.put("token", pref.getString("token", CydalinActivity.token));
    		
    		new Thread(new Runnable(){
    		public void run(){
    		// Unlike sign-in, the reset request always uses the fixed address and ignores the
    		// "url" preference.
    		String json=network.doPost("https://service.example/api/index.php/ServiceController/getServiceName", param);
    		
    		String result=network.JsonParse(json, "resault");
    		
    		mHandler.post(new Runnable(){
    		public void run(){
    		// Only a resault of exactly "0" counts as success; any other value shows the Login_9
    		// dialog.
    		if(result.equals("0")){
    			//リセット成功
    			new AlertDialog.Builder(login.this)
    	        .setTitle(getString(R.string.Login_7))
    	        .setMessage(getString(R.string.Login_8))
    	        .setPositiveButton(getString(R.string.Login_6),new DialogInterface.OnClickListener(){
    	        	public void onClick(DialogInterface dialog,int which){
    	        	}
    	        }).create().show();
    		}else{
    			//リセット失敗
            	new AlertDialog.Builder(login.this)
            	.setTitle("Cydalin")
                .setMessage(getString(R.string.Login_9))
                .setPositiveButton(getString(R.string.Login_6),new DialogInterface.OnClickListener(){
                	public void onClick(DialogInterface dialog,int which){
                	}
                }).create().show();    			
    		}
    		}
    		});
    		}
    		}).start();
    		
    	}
    }
}
