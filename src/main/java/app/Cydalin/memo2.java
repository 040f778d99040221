/*
 * Shows one memo's title, date and text from the Intent extras that memo sends, and offers edit
 * and delete in the options menu. Edit forwards the fields to memo3. Delete is offered only when
 * the memo's uid matches the stored uid. After confirmation, the delete request is posted on a
 * worker thread, and the reply is checked on the UI thread through mHandler. A "resault" of "0"
 * brings up a dialog that finishes this screen with a result extra.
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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.Rennomex.network.network;

import java.util.HashMap;
import java.util.List;

import jp.co.dorvalio.app.cydalin.R;

public class memo2 extends BaseActivity {
	SharedPreferences pref;
	List<memoStatus> list;

	static final int FP = LinearLayout.LayoutParams.FILL_PARENT, WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	LinearLayout detaillayout, editlayout, editTextOpenLayout, chatLayout;
	TextView memo_title, memo_date, memo_detail;

	float density;

	int displayWidth, displayHeight, id;
	String title, date, detail, uid, share;

	EditText memo_title_edit;
	EditText memo_edit;
	LinearLayout editTextFirstLayout;
	CheckBox chkbox;
	ViewFlipper viewFlipper;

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

		// Keeps the soft keyboard hidden while the memo is shown.
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// requestWindowFeature has to come before setContentView, which follows below; calling it
		// later throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// ウインードマネージャのインスタンス取得
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// ディスプレイのインスタンス生成
		Display disp = windowManager.getDefaultDisplay();
		displayWidth = disp.getWidth();
		displayHeight = disp.getHeight();
		// Height divided by width, e.g. 800 / 480 is about 1.67.
		density = (float) displayHeight / displayWidth;
		setContentView(R.layout.memo_detail_);
		pref = getSharedPreferences("Cydalin", Activity.MODE_PRIVATE);

		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
		flipperFlag = 0;

		memo_title = (TextView) findViewById(R.id.memo_title);
		memo_date = (TextView) findViewById(R.id.memo_date);
		memo_detail = (TextView) findViewById(R.id.memo_detail);

		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		date = intent.getStringExtra("date");
		detail = intent.getStringExtra("detail");
		uid = intent.getStringExtra("uid");
		// id defaults to 0 when the extra is absent.
		id = intent.getIntExtra("id", 0);
		// share is kept as a string because memo3 reads it with getStringExtra and compares it
		// with "0"; for example, a share of 1 becomes "1".
		share = Integer.toString(intent.getIntExtra("share", 0));

		memo_title.setText(title);
		memo_date.setText(date);
		memo_detail.setText(detail);

		// The delete request runs off the UI thread; its reply is handled back on it through
		// mHandler.
		mHandler = new Handler();
	}

	// /////////////////////// ここまで onCreate /////////////////////////

	// オプションメニュー
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// The menu is rebuilt each time it opens, so clearing keeps the two items from being added
		// again.
		menu.clear();
		menu.add(0, 0, 0, getString(R.string.Menu_5)).setIcon(
				android.R.drawable.ic_menu_edit);
		menu.add(0, 1, 0, getString(R.string.edittext_open_1)).setIcon(
				android.R.drawable.ic_menu_delete);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			// Only the title, detail, id, uid and share extras are forwarded; the date is not.
			case 0:
				Intent intent1 = new Intent(this, memo3.class);
				intent1.putExtra("title", title);
				intent1.putExtra("detail", detail);
				intent1.putExtra("id", id);
				intent1.putExtra("uid", uid);
				intent1.putExtra("share", share);
				startActivityForResult(intent1, 2);
				return true;
			case 1:
				// A memo without a uid, or one owned by another uid, gets the same alert instead
				// of the delete dialog.
				if (uid == null) {
					network.showNoTitleAlert(getString(R.string.Anniversary6_4), this);
				} else if (uid.equals(pref.getString("uid", ""))) {
					// Yes,Noダイアログを表示
					new AlertDialog.Builder(memo2.this)
							.setTitle(getString(R.string.Memo2_4))
							.setMessage(getString(R.string.Memo2_5))

							// Yesと回答した場合のボタン処理
							.setPositiveButton(
									getString(R.string.edittext_open_1),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {

											// reqParam is read inside the thread's Runnable, so it
											// has to stay effectively final.
											HashMap<String, String> reqParam = new HashMap<String, String>();
											reqParam.put("action", "16");
											reqParam.put("memid", Integer.toString(id));
											reqParam.put("token", pref.getString("token", ""));
											reqParam.put("uid", pref.getString("uid", ""));
											new Thread(new Runnable() {
												public void run() {
											// The delete request goes to the url kept in
											// preferences, off the UI thread.
											String json = network.doPost(pref.getString("url", ""), reqParam);
											mHandler.post(new Runnable() {
												public void run() {

											// Only "0" under "resault" leads to the completion
											// dialog; any other value shows nothing and leaves the
											// screen open.
											String reqResult = network.JsonParse(json, "resault");
											if (reqResult.equals("0")) {
												new AlertDialog.Builder(memo2.this)
														.setTitle(getString(R.string.Memo2_1))
														.setMessage(getString(R.string.Memo2_2))
														.setPositiveButton(
																getString(R.string.Memo2_3),
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		// 作成した空インテントにホームアクティビティの終了フラグをつけて送信
																		Intent intent = new Intent();
																		intent.putExtra(
																				"IS_ALL_FINISH",
																				"YES_ALL_FINISH");
																		setResult(RESULT_OK,
																				intent);

																		// このアクティビティを終了
																		finish();
																	}
																}).create().show();
											}
												}
											});
												}
											}).start();
										}
									})

							// Noと回答した場合のボタン処理
							.setNegativeButton(
									getString(R.string.Setting_withdraw_2),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									}).create().show();
				} else
					network.showNoTitleAlert(getString(R.string.Anniversary6_4), this);
				return true;
			// Ids 2 and 3 are never added in onPrepareOptionsMenu; they are accepted without any
			// action.
			case 2:
			case 3:
				return true;
			default:
				return false;
		}
	}
}
