/*
 * Runs two actions against a pid passed in through the "id" extra. makeupBtn sends action "26"
 * with the stored token and uid and that pid, and shows the Makeup_4 dialog only for a resault of
 * "0". libraryBtn sends action "27", and on "0" it stores pid in the shared "Cydalin" preferences.
 * Its dialog button then opens main and closes this screen with an IS_ALL_FINISH result. Each
 * request runs on a worker thread, and its reply is handled on the UI thread through mHandler.
 */
package app.Cydalin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import app.Rennomex.network.network;

import java.util.HashMap;

import jp.co.dorvalio.app.cydalin.R;

public class makeup extends BaseActivity implements View.OnClickListener {
	Button makeupBtn;
	Button libraryBtn;

	
	int displayWidth;
	int displayHeight;
	float density;
	
	SharedPreferences pref;
    SharedPreferences.Editor editor;
    
    /**
     * pid is null when the starting intent has no "id" extra; HashMap accepts that as a null value
     * in both requests.
     */
    String pid;
    Handler mHandler;
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//タイトル非表示
        
        //画面サイズ取得
        WindowManager windowmanager = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display disp = windowmanager.getDefaultDisplay();
        displayWidth = disp.getWidth();
        displayHeight = disp.getHeight();
        // density is a height-to-width ratio, for example 1920/1080 ≈ 1.78.
        density=(float)displayHeight/(float)displayWidth;
        
        setContentView(R.layout.make_up);
        makeupBtn=(Button)findViewById(R.id.makeupBtn2);
        makeupBtn.setOnClickListener(this);
        libraryBtn=(Button)findViewById(R.id.libraryBtn);
        libraryBtn.setOnClickListener(this);

        pref=getSharedPreferences("Cydalin",MODE_PRIVATE);
        
        Intent intent=getIntent();
        // pid is read once at creation and reused by both buttons.
        pid=intent.getStringExtra("id");
        // The requests run off the UI thread; their replies are handled back on it through
        // mHandler.
        mHandler=new Handler();
    }
    public void onClick(View v) {
    	if(v==makeupBtn){
    		//make up
    		HashMap<String,String> param=new HashMap<String, String>();
    		param.put("action", "26");
    		param.put("token", pref.getString("token", CydalinActivity.token));
    		// A missing uid falls back to CydalinActivity.uid, whereas login falls back to "".
    		param.put("uid", pref.getString("uid", CydalinActivity.uid));
    		param.put("pid", pid);
    		new Thread(new Runnable(){
    		public void run(){
    		String json=network.doPost("https://service.example/api/index.php/ServiceController/getServiceName", param);
    		mHandler.post(new Runnable(){
    		public void run(){
    		Toast toast = Toast.makeText(makeup.this, json, Toast.LENGTH_LONG);
    		toast.setGravity(Gravity.CENTER, 0, 0);
    		
    		String result=network.JsonParse(json, "resault");
    		// Only a resault of "0" gives feedback; any other reply shows nothing.
    		if(result.equals("0")){
            	new AlertDialog.Builder(makeup.this)
    	        .setTitle(getString(R.string.Makeup_4))
    	        .setMessage(getString(R.string.Makeup_5))
    	        .setPositiveButton(getString(R.string.Top2_2),new DialogInterface.OnClickListener(){
    	        	// The empty handler means the button only closes the dialog.
    	        	public void onClick(DialogInterface dialog, int which){
    	        		}
    	        })
    	        .create()
    	        .show();
    		}
    		}
    		});
    		}
    		}).start();
    	}else if(v==libraryBtn){
    		//library
    		HashMap<String,String> param=new HashMap<String, String>();
    		param.put("action", "27");
    		param.put("token", pref.getString("token", CydalinActivity.token));
    		param.put("uid", pref.getString("uid", CydalinActivity.uid));
    		param.put("pid", pid);
    		new Thread(new Runnable(){
    		public void run(){
    		String json=network.doPost("https://service.example/api/index.php/ServiceController/getServiceName", param);
    		mHandler.post(new Runnable(){
    		public void run(){
    		Toast toast = Toast.makeText(makeup.this, json, Toast.LENGTH_LONG);
    		toast.setGravity(Gravity.CENTER, 0, 0);
    		
    		String result=network.JsonParse(json, "resault");
    		if(result.equals("0")){
    			// Once pid is stored, login's follow-up after sign-in finds a non-empty pid and
    			// opens main directly.
    			SharedPreferences.Editor editor=pref.edit();
    			editor.putString("pid", pid);
    			editor.commit();
    			
            	new AlertDialog.Builder(makeup.this)
    	        .setTitle(getString(R.string.Makeup_1))
    	        .setMessage(getString(R.string.Makeup_2))
    	        .setPositiveButton(getString(R.string.Makeup_3),new DialogInterface.OnClickListener(){
    	        	public void onClick(DialogInterface dialog, int which){
                		// startActivity is used here without a request code, unlike login's
                		// startActivityForResult calls.
                		Intent intent2 = new Intent(makeup.this, main.class);
                		startActivity(intent2);
    	        		
    	        		
    	                Intent intent3 = new Intent();
    	                intent3.putExtra("IS_ALL_FINISH","YES_ALL_FINISH");
    	                // The result must be set before finish so that whichever screen started
    	                // this one receives the IS_ALL_FINISH extra.
    	                setResult(RESULT_OK,intent3);
    	                finish();
    		        }
    	        })
    	        .create().show();
    		}
    		}
    		});
    		}
    		}).start();
    	}
    }
}
