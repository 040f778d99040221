/*
 * Registration screen for a nickname and sex. onClick checks that the nickname is filled and posts
 * it with token and uid to the preference URL on a worker thread. Back on the UI thread, via
 * mHandler, it logs the reply, opens pairRegist and closes itself. The radio-group listener is
 * registered but its callback does nothing, so the choice is read from the buttons only at click
 * time.
 */
package app.Cydalin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import app.Rennomex.network.network;

import java.util.HashMap;

import jp.co.dorvalio.app.cydalin.R;

public class newRegist extends BaseActivity implements OnClickListener,
        OnCheckedChangeListener {
    Button registBtn;
    RadioButton man, woman;
    RadioGroup group;
    EditText nickNameEdit;

    int displayWidth, displayHeight;
    float density;

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Must come before setContentView, since Android accepts window features only before
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager windowmanager = (WindowManager) this
                .getSystemService(WINDOW_SERVICE);
        Display disp = windowmanager.getDefaultDisplay();

        displayWidth = disp.getWidth();
        displayHeight = disp.getHeight();

        // Ratio of height to width, e.g. 1920 / 1080 ≈ 1.78; it is not a pixel density.
        density = (float) displayHeight / (float) displayWidth;

        setContentView(R.layout.newuserlogin2);

        registBtn = (Button) findViewById(R.id.registBtn2);
        registBtn.setOnClickListener(this);

        nickNameEdit = (EditText) findViewById(R.id.nickNameEdit);

        pref = getSharedPreferences("Cydalin", MODE_PRIVATE);

        man = (RadioButton) findViewById(R.id.check_man);
        woman = (RadioButton) findViewById(R.id.check_woman);

        group = (RadioGroup) findViewById(R.id.radiogroup);
        group.setOnCheckedChangeListener(this);

        // The post runs off the UI thread; the next screen opens back on it through mHandler.
        mHandler = new Handler();
    }

    public void onClick(View v) {
        if (v == registBtn) {
            // Only the nickname is required; the sex choice may be left empty.
            if (nickNameEdit.getText().toString().equals("")) {
                network.showNoTitleAlert(getString(R.string.newuserlogin2_2),
                        this);
            } else {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("action", "2");
                map.put("token", pref.getString("token", ""));
                map.put("nick", nickNameEdit.getText().toString());
                // Man sends sex 0 and woman sends 1; with neither checked, the sex key is left out
                // of the request entirely.
                if (man.isChecked()) {
                    map.put("sex", "0");
                } else if (woman.isChecked()) {
                    map.put("sex", "1");
                }
                map.put("uid", pref.getString("uid", ""));

                new Thread(new Runnable() {
                    public void run() {
                String json = network.doPost(pref.getString("url", ""), map);

                mHandler.post(new Runnable() {
                    public void run() {
                Toast toast = Toast.makeText(newRegist.this, json, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);

                Log.d("json", json);

                // The next step opens whatever the server returned; the reply is not inspected
                // before moving on.
                Intent intent = new Intent(newRegist.this, pairRegist.class);
                startActivityForResult(intent, 2);

                // Closes this screen right after starting pairRegist, so back from there does not
                // return here.
                finish();
                    }
                });
                    }
                }).start();
            }
        }
    }

    /**
     * Does nothing; the checked button is read directly in onClick instead.
     */
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

}
