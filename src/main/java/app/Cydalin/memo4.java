/*
 * Memo-entry screen: the user types a title and body and ticks a share checkbox, and the bar
 * button checks the input, posts it to the server and closes. onCreate wires the views and creates
 * mHandler on the UI thread. onClick builds the request from the fields and the "Cydalin"
 * preferences and sends it on a worker thread. The reply comes back through mHandler so that
 * finish() runs on the UI thread. The display size and ratio are read once in onCreate and kept in
 * fields.
 */
package app.Cydalin;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.Rennomex.network.network;

import java.util.HashMap;
import java.util.List;

import jp.co.dorvalio.app.cydalin.R;

public class memo4 extends BaseActivity implements OnClickListener {
    TextView memo_date, memo_detail, memo_title;
    ListView memo_list;
    List<memoStatus> list;

    Button moreBtn, barBtn;

    EditText memo_edit, memo_title_edit;

    MenuInflater minflater;

    int share;

    CheckBox chkbox;

    SharedPreferences pref;

    int displayWidth, displayHeight;
    float density;

    ViewFlipper viewFlipper;
    LinearLayout editLayout, detaillayout, editTextFirstLayout,
            editTextOpenLayout, chatLayout, editlayout;
    LayoutInflater inflater;

    Animation inFromRightAnimation, inFromLeftAnimation, outToRightAnimation,
            outToLeftAnimation;

    int flipperFlag;

    int editTextOpenFlag;

    LayoutParams editTextParam;

    Handler mHandler;

    static final int FP = LayoutParams.FILL_PARENT;
    static final int WC = LayoutParams.WRAP_CONTENT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed when the screen opens, although the layout holds two edit
        // fields.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Window features must be requested before setContentView below, or Android throws an
        // exception.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager windowmanager = (WindowManager) this
                .getSystemService(WINDOW_SERVICE);
        Display disp = windowmanager.getDefaultDisplay();

        displayWidth = disp.getWidth();
        displayHeight = disp.getHeight();

        // Height over width, not a screen density: a 720 x 1280 display gives 1280 / 720 ≈ 1.78.
        density = (float) displayHeight / (float) displayWidth;

        setContentView(R.layout.memo_edit2_);

        // The "Cydalin" preferences supply token, uid and url. Missing keys fall back to "".
        pref = getSharedPreferences("Cydalin", MODE_PRIVATE);

        memo_edit = (EditText) findViewById(R.id.memo_edit_detail);
        memo_title = (TextView) findViewById(R.id.memo_title);
        memo_title_edit = (EditText) findViewById(R.id.memo_title_edit);

        chkbox = (CheckBox) findViewById(R.id.share);

        barBtn = (Button) findViewById(R.id.barbtn);
        barBtn.setOnClickListener(this);

        // The post runs off the UI thread; the screen closes back on it through mHandler.
        mHandler = new Handler();
    }

    public void onClick(View v) {
        // 戻るボタンorシェアorセーブ
        if (v == barBtn) {

            // Rejects only when both title and body are empty; either one alone is enough to save.
            if (memo_edit.getText().toString().equals("")
                    && memo_title_edit.getText().toString().equals("")) {
                network.showAlert(
                        "エラー",
                        "タイトルもしくはメモ内容どちらかを入力してください。",
                        this);
            } else {
                // 共有範囲
                int mod = 0;
                // Checked maps to memmod 0 and unchecked to 1; one branch always matches, so the
                // initial 0 is always overwritten.
                if (chkbox.isChecked()) {
                    mod = 0;
                } else if (!chkbox.isChecked()) {
                    mod = 1;
                }

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("action", "15");
                map.put("token", pref.getString("token", ""));
                map.put("uid", pref.getString("uid", ""));
                map.put("memid", "");
                // Field values are read here on the UI thread before the worker starts, so edits
                // made during the post do not change what is sent.
                map.put("memtext", memo_edit.getText().toString());
                map.put("memtitle", memo_title_edit.getText().toString());
                map.put("memmod", Integer.toString(mod));

                // The map is fully built before the thread starts and is only read inside it.
                new Thread(new Runnable() {
                    public void run() {
                String json = network.doPost(pref.getString("url", ""), map);
                mHandler.post(new Runnable() {
                    public void run() {
                Toast toast = Toast.makeText(memo4.this, json, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                // Runs once doPost has returned, whatever the reply holds, so the screen closes
                // after every completed post.
                finish();
                    }
                });
                    }
                }).start();

            }
        }

    }

}
