/*
 * Edits an existing memo or writes a new one. onCreate fills the fields from memo2's extras, or
 * leaves them empty when opened from memo's menu, and the bar button posts them. The checkbox sets
 * memmod, and an id of 0 sends an empty memid. sendFlag together with the disabled button blocks a
 * second send until the reply is handled. The post runs on a worker thread, and the reply is
 * checked on the UI thread, where success shows a dialog that finishes with a result extra.
 */
package app.Cydalin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.Rennomex.network.network;

import java.util.HashMap;
import java.util.List;

import jp.co.dorvalio.app.cydalin.R;

public class memo3 extends BaseActivity implements View.OnClickListener {
	SharedPreferences pref;
	List<memoStatus> list;

	float density;
	static final int FP = LinearLayout.LayoutParams.FILL_PARENT, WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	LinearLayout detaillayout, editlayout, editTextOpenLayout, chatLayout;
	TextView memo_title, memo_date, memo_detail;

	int share, id;
	/**
	 * 0 when idle, 1 while a post is in flight or being prepared.
	 */
	int sendFlag = 0;
	String uid;

	int displayWidth, displayHeight;

	// 新規投稿
	EditText memo_title_edit;
	EditText memo_edit;
	LinearLayout editTextFirstLayout;
	Button barBtn;
	CheckBox chkbox;
	ViewFlipper viewFlipper;
	Animation inFromLeftAnimation, inFromRightAnimation,
			outToRightAnimation, outToLeftAnimation;

	int editTextOpenFlag;
	MenuInflater minflater;
	Button moreBtn;

	LayoutInflater inflater;
	int flipperFlag;
	LinearLayout editLayout;
	LinearLayout.LayoutParams editTextParam;
	ListView memo_list;
	Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Must run before setContentView below, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// ウインードマネージャのインスタンス取得
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// ディスプレイのインスタンス生成
		Display disp = windowManager.getDefaultDisplay();
		displayWidth = disp.getWidth();
		displayHeight = disp.getHeight();
		density = (float) displayHeight / displayWidth;
		setContentView(R.layout.memedit);
		pref = getSharedPreferences("Cydalin", Activity.MODE_PRIVATE);

		memo_edit = (EditText) findViewById(R.id.memo_edit_detail);
		memo_title_edit = (EditText) findViewById(R.id.memo_title_edit);
		chkbox = (CheckBox) findViewById(R.id.share);
		barBtn = (Button) findViewById(R.id.barbtn);
		barBtn.setOnClickListener(this);

		Intent intent = getIntent();
		// Without an id extra this is 0, which later sends an empty memid.
		id = intent.getIntExtra("id", 0);
		uid = intent.getStringExtra("uid");

		// When the memo belongs to a different uid, the checkbox is disabled so its share mode
		// can't be changed. With no uid extra, it stays enabled.
		if (intent.getStringExtra("uid") != null) {
			if (intent.getStringExtra("uid") != null) {
				Log.d("uid", intent.getStringExtra("uid"));
				if (!uid.equals(pref.getString("uid", "")))
					chkbox.setEnabled(false);
			}
		}

		// The share extra is a string: "0" checks the box and any other value unchecks it. With no
		// extra, the layout's default state is kept.
		if (intent.getStringExtra("share") != null) {
			if (intent.getStringExtra("share").equals("0"))
				chkbox.setChecked(true);
			else
				chkbox.setChecked(false);
		}

		// A missing extra gives null, which a TextView shows as empty text.
		memo_edit.setText(intent.getStringExtra("detail"));
		memo_title_edit.setText(intent.getStringExtra("title"));

		// The post runs off the UI thread; its reply is handled back on it through mHandler.
		mHandler = new Handler();
	}
	// /////////////////////// ここまで onCreate /////////////////////////

	// ------------- 新規投稿ここから ---------------//
	@Override
	public void onClick(View v) {

		// Both the flag and the disabled button keep a second tap from sending twice.
		if (v == barBtn && sendFlag == 0) {
			sendFlag = 1;
			barBtn.setEnabled(false);

			// Either field is enough. For example, an empty title with text "abc" is sent with the
			// title "No Title".
			if (!memo_edit.getText().toString().equals("")
					|| !memo_title_edit.getText().toString().equals("")) {

				int mod = 0;

				// Checked sends 0 and unchecked sends 1, matching how onCreate maps a "0" share
				// extra to a checked box.
				if (chkbox.isChecked())
					mod = 0;
				else if (!chkbox.isChecked())
					mod = 1;

				HashMap<String, String> param = new HashMap<String, String>();
				param.put("action", "15");
				param.put("token", pref.getString("token", ""));
				param.put("uid", pref.getString("uid", ""));
				// An id of 0 sends an empty memid; any other id is sent as a number, e.g. 57
				// becomes "57".
				if (id == 0)
					param.put("memid", "");
				else
					param.put("memid", Integer.toString(id));
				param.put("memtext", memo_edit.getText().toString());
				if (memo_title_edit.getText().toString()
						.equals("")) {
					param.put("memtitle", "No Title");
				} else {
					param.put("memtitle", memo_title_edit
							.getText().toString());
				}

				param.put("memmod", Integer.toString(mod));
				new Thread(new Runnable() {
					public void run() {
				// param is captured by the Runnable, so it has to stay effectively final.
				String json = network.doPost(pref.getString("url", ""), param);
				mHandler.post(new Runnable() {
					public void run() {
				// Whatever the reply, the button and flag are reset so the user can send again.
				barBtn.setEnabled(true);
				sendFlag = 0;

				Toast.makeText(memo3.this, json, Toast.LENGTH_LONG)
						.setGravity(Gravity.CENTER, 0, 0);

				// Only "0" in "resault" means the memo was saved; any other reply leaves the
				// screen open with the network alert.
				if (!network.JsonParse(json, "resault").equals("0")) {
					network.showNetworkAlert(memo3.this);
					return;
				}
				// 投稿完了のアラート表示
				new AlertDialog.Builder(memo3.this)
						.setTitle(getString(R.string.Memo3_1))
						.setMessage(getString(R.string.Memo3_2))

						// Yesボタン
						.setPositiveButton(
								getString(R.string.Memo3_3),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										// 作成した空インテントにホームアクティビティの終了フラグをつけて送信
										Intent intent = new Intent();
										intent.putExtra("IS_ALL_FINISH",
												"YES_ALL_FINISH");
										setResult(RESULT_OK, intent);

										// このアクティビティを終了
										finish();
									}
								}).create().show();
					}
				});
					}
				}).start();
			} else {
				// Both fields are empty, so nothing is sent and the user is alerted.
				network.showNoTitleAlert(getString(R.string.memo_alert), this);
				barBtn.setEnabled(true);
				// With nothing sent, the flag is cleared at once; after a post, it is cleared
				// when the reply is handled.
				sendFlag = 0;
			}
		}
	}
}
