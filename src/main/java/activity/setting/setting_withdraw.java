package activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.Cydalin.BaseActivity;
import app.Cydalin.CydalinActivity;
import app.Rennomex.network.network;

import java.util.HashMap;

import jp.co.dorvalio.app.cydalin.R;

/**
 * Withdraw screen. On confirmation it posts a cancellation request and, once the request got
 * through, wipes the stored preferences, then returns a result to the activity that started it so
 * that one can close the rest.
 */
public class setting_withdraw extends BaseActivity implements View.OnClickListener {
    
    static final int FP = LinearLayout.LayoutParams.FILL_PARENT;
    static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    
    /*==== xml parts ====*/
    
    Button withdrawBtn;
    Button backBtn;
    Button confirmResetBtn1;
    Button deleteBtn;
    Button faceBtn;
    Button partnerResetBtn;
    Button resultResetBtn1;
    Button resultResetBtn2;
    Button sendBtn;
    
    TextView birthText;
    TextView header;
    TextView mailText;
    TextView nickText;
    TextView passwordText;
    TextView sexText;
    
    EditText editText1;
    EditText editText2;
    
    LinearLayout chatLayout;
    LinearLayout editLayout;
    LinearLayout editTextFirstLayout;
    LinearLayout editTextOpenLayout;
    LinearLayout mainLayout;
    LinearLayout mainLayout2;
    
    ViewFlipper viewFlipper;
    
    /*==== params ====*/
    
    SharedPreferences pref;
    LinearLayout.LayoutParams editTextParam;
    
    /*==== variables ====*/
    
    int resumeFlag;
    int intentFlag;
    int viewFlipperFlag;
    int webViewFlag;
    int displayHeight;
    int displayWidth;
    
    float density;
    
    String headerText;
    
    InputMethodManager imm;
    LayoutInflater inflater;
    Handler mHandler;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        //Fetch preferences.
        pref = getSharedPreferences("Cydalin", MODE_PRIVATE);
        //Content view.
        setContentView(R.layout.setting_withdraw);
        
        //bind button and on click listener.
        withdrawBtn = (Button)findViewById(R.id.withdrawBtn);
        withdrawBtn.setOnClickListener(this);
    }
    
    // ------------------------------------------------------------------------
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    // ------------------------------------------------------------------------
    
    @Override
    public void onClick(View v){
        /*** withdrawBtn ***/
        if(v == withdrawBtn){
        	//Display alert dialog for withdraw confirmation.
        	new AlertDialog.Builder(this)
            .setMessage(getString(R.string.Setting_withdraw_1))
            .setPositiveButton(getString(R.string.Setting_withdraw_3), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    mHandler = new Handler();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                        	//Setup post data for service cancellation.
                        	HashMap<String,String> map = new HashMap<String,String>();
                    		// The token, uid and url are read before the editor clears preferences below.
                    		// Read afterwards, they would come back as the fallback values only. A key
                    		// missing from preferences falls back to the CydalinActivity value or the
                    		// fixed address.
                    		map.put("action", "200");
                    		map.put("token", pref.getString("token", CydalinActivity.token));
                    		map.put("uid",   pref.getString("uid", 	CydalinActivity.uid));
                    		final String json = network.doPost(pref.getString("url","https://service.example/api/index.php/ServiceController/getServiceName"), map);

                            mHandler.post(new Runnable() {
                                public void run() {
                                    // An empty reply means the request did not get through and the
                                    // account is still there, so nothing is cleared.
                                    if (json.equals("")) {
                                        network.showNetworkAlert(setting_withdraw.this);
                                        return;
                                    }
                            		//Clear stored preferences.
                            		SharedPreferences.Editor editor = pref.edit();
                                    // clear() drops every key in the "Cydalin" file, including token, uid and
                                    // url. commit() writes before the second dialog is shown.
                                    editor.clear();
                                    editor.commit();
                                    //Finish every activities.
                                    new AlertDialog.Builder(setting_withdraw.this)
                                    .setMessage(getString(R.string.Setting_withdraw_4))
                                    .setPositiveButton(getString(R.string.Setting_withdraw_5), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent intent = new Intent();
                                            // Only this activity is finished here. The IS_ALL_FINISH extra on the
                                            // RESULT_OK intent is the signal left for the calling activity.
                                            intent.putExtra("IS_ALL_FINISH", "YES_ALL_FINISH");
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    })
                                    .create()
                                    .show();
                                }
                            });
                        }
                    }).start();
                }
            })
            .setNegativeButton(getString(R.string.Setting_withdraw_2), new DialogInterface.OnClickListener() {
                // Cancel only closes the dialog; nothing is sent or cleared.
                public void onClick(DialogInterface dialog, int id) {
                }
            })
            .create()
            .show();
        }
    }
}
