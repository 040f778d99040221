/*
 * Shows the user's memos as a list fetched from the server and opens a tapped memo in memo2.
 * onResume calls setList, which sends the request on a worker thread, then on the UI thread parses
 * the JSON reply's numbered keys "0", "1", … into memoStatus objects and rebuilds the adapter. The
 * menu's reload, updateList, does the same on a timer but replaces the list only when the first
 * entry's memid is greater than the one kept in memoId. The footer button raises max by 10, and
 * setMoreList appends entries from index max-10 onward to the same list. The back key asks for
 * confirmation before finishing with a result extra.
 */
package app.Cydalin;

import activity.setting.setting2;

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
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.Rennomex.network.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.dorvalio.app.cydalin.R;

import org.json.JSONException;
import org.json.JSONObject;

public class memo extends BaseActivity implements View.OnClickListener,
	GestureDetector.OnGestureListener {

	SharedPreferences pref;
	List<memoStatus> list;

	ListView memo_list;
	ViewFlipper viewFlipper;
	private memoAdapter adapter;
	static final int FP = LinearLayout.LayoutParams.FILL_PARENT, WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	LinearLayout detaillayout, editlayout, chatLayout, moreView;
	TextView memo_title, memo_date, memo_detail;

	String details[], titles[], dates[];

	float density;
	/**
	 * max is the number of items requested from the server: it starts at 10 and grows by 10 per
	 * footer press. memoId is the newest memid applied by setMemoList, and memoIdNew is the one
	 * just read. setFlag becomes 1 once setList has parsed any entry.
	 */
	int max, memoId, memoIdNew, setFlag;
	int[] shares, ids;
	Timer mTimer;
	Button moreBtn;
	Handler mHandler, mHandler3;
	int displayWidth, displayHeight, share;
	Animation inFromLeftAnimation, inFromRightAnimation,
			outToRightAnimation, outToLeftAnimation;

	/**
	 * Counts footer presses; it is only incremented here.
	 */
	int more_number = 0;

	EditText memo_title_edit;
	EditText memo_edit;
	LinearLayout editTextFirstLayout, editTextOpenLayout;
	CheckBox chkbox;

	int editTextOpenFlag;
	MenuInflater minflater;

	LayoutInflater inflater;
	int flipperFlag;
	LinearLayout editLayout;
	LinearLayout.LayoutParams editTextParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// ウインードマネージャのインスタンス取得
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// ディスプレイのインスタンス生成
		Display disp = windowManager.getDefaultDisplay();
		displayWidth = disp.getWidth();
		displayHeight = disp.getHeight();
		// Ratio of height to width rather than screen density: for example, 800 / 480 gives about
		// 1.67.
		density = (float) displayHeight / displayWidth;

		// The "Cydalin" preferences supply the token and uid sent with every request, and
		// setMoreList also reads the url from them.
		pref = getSharedPreferences("Cydalin", Activity.MODE_PRIVATE);
		list = new ArrayList<memoStatus>();
		setContentView(R.layout.memo);

		// インフレータの取得
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		memo_list = (ListView) findViewById(R.id.memo_list);
		memo_list.setScrollingCacheEnabled(false);

		// フッター部分
		moreView = (LinearLayout) inflater.inflate(
				R.layout.morebtn3, null);
		moreBtn = (Button) moreView.findViewById(R.id.moreBtn);
		moreBtn.setGravity(Gravity.CENTER);
		moreBtn.setText(R.string.Spot_1);
		moreBtn.setBackgroundResource(R.drawable.more_btn_selector);
		moreBtn.setOnClickListener(this);
		// The footer is added before setAdapter, which older Android versions require.
		memo_list.addFooterView(moreView);

		adapter = new memoAdapter(getApplicationContext(), list);
		memo_list.setAdapter(adapter);
		memo_list.setSelector(R.color.clear);

		// memoId starts at 0, so the first updateList reply with any positive memid replaces the
		// list.
		memoId = 0;
		max = 10;
		setFlag = 0;
		titles = new String[max];
		details = new String[max];
		dates = new String[max];
		shares = new int[max];
		ids = new int[max];

		memo_list.setOnItemClickListener(//
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
						// position indexes straight into list, the same object the current adapter
						// was built with.
						Intent intent = new Intent(memo.this, memo2.class);
						intent.putExtra("title", list.get(position)
								.getMemoName());
						intent.putExtra("date", list.get(position).getDate());
						intent.putExtra("detail", list.get(position)
								.getContent());
						// 0は公開、1は非公開
						intent.putExtra("share", list.get(position).getShare());
						intent.putExtra("id", list.get(position).getId());
						// 投稿者のUIDを送ってみる
						intent.putExtra("uid", list.get(position).getUid());
						Log.d("uid", list.get(position).getUid());
						startActivity(intent);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();

		// 一覧を取得して表示する
		setList();
	}

	// ==============================================================//

	private void setList() {

		// Created on the UI thread so that runnables posted from the worker thread run there and
		// may touch views. Each call replaces the previous handler.
		mHandler = new Handler();
		new Thread(new Runnable() {

			@Override
			public void run() {

				HashMap<String, String> param = new HashMap<String, String>();
				// The parameter set is the same in all three fetch methods. Only max changes, e.g.
				// "20" after one footer press.
				param.put("action", "13");
				param.put("token",
						pref.getString("token", ""));
				param.put("memid", "");
				param.put("uid",
						pref.getString("uid", ""));
				param.put("mod", "0");
				param.put("max", Integer.toString(max));
				final String json = network
						.doPost(
								"https://api.example/api/index.php/ServiceController/getServiceName",
								param);

				// An empty reply is treated as a network failure, and the alert is posted to the
				// UI thread.
				if (json.equals("")) {
					// エラー処理！！！
					mHandler.post(new Runnable() {
						public void run() {
							network.showNetworkAlert(memo.this);
						}
					});
				} else {

					mHandler.post(new Runnable() {
						public void run() {
							// A new list object replaces the old one, and the adapter is rebuilt
							// around it, even when the list stays empty.
							list = new ArrayList<memoStatus>();

							try {

								// If key "0" is missing, getJSONObject throws, the loop is skipped
								// and an adapter is still built around the empty list.
								JSONObject jsonroot = new JSONObject(json);
								JSONObject jsoncontent = jsonroot
										.getJSONObject("0");
								// memoIdNew is stored here, but memoId is left alone, so a later
								// updateList still compares against the value setMemoList last
								// set.
								memoIdNew = Integer.parseInt(jsoncontent
										.getString("memid"));

								// Walks "0", "1", … until the first missing key, so keys 0, 1 and
								// 3 yield two items.
								for (int i = 0; jsonroot.has(Integer
										.toString(i)); i++) {
									jsoncontent = jsonroot.getJSONObject(Integer
											.toString(i));
									final memoStatus memo = new memoStatus();
									memo.setMemoName(jsoncontent
											.getString("memtitle"));
									memo.setDate(jsoncontent
											.getString("memtime"));
									memo.setShare(Integer.parseInt(jsoncontent
											.getString("memmod")));
									memo.setId(Integer.parseInt(jsoncontent
											.getString("memid")));
									memo.setContent(jsoncontent
											.getString("memtext"));
									memo.setUid(jsoncontent.getString("uid"));
									list.add(memo);
									setFlag = 1;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							adapter = new memoAdapter(
									getApplicationContext(),
									list);
							memo_list.setAdapter(adapter);
						}
					});

				}
			}
		}).start();
	}

	private void updateList() {

		mHandler = new Handler();

		// The previous reload's timer is cancelled, so at most one timer thread stays alive.
		if (mTimer != null)
			mTimer.cancel();
		// A daemon timer whose only task runs once, with zero delay.
		mTimer = new Timer(true);
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {

				HashMap<String, String> param = new HashMap<String, String>();
				param.put("action", "13");
				param.put("token",
						pref.getString("token", ""));
				param.put("memid", "");
				param.put("uid",
						pref.getString("uid", ""));
				param.put("mod", "0");
				param.put("max", Integer.toString(max));
				final String json = network
						.doPost(
								"https://api.example/api/index.php/ServiceController/getServiceName",
								param);

				if (json.equals("")) {
					// エラー処理！！！
					mHandler.post(new Runnable() {
						public void run() {
							network.showNetworkAlert(memo.this);
						}
					});
				} else {
					// setMemoList changes views, so it is posted back to the UI thread.
					mHandler.post(new Runnable() {
						public void run() {
							setMemoList(json);
						}
					});
				}
			}
		}, 0);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void setMemoList(String json) {

		try {
			JSONObject jsonroot = new JSONObject(json);
			JSONObject jsoncontent = jsonroot.getJSONObject("0");
			memoIdNew = Integer.parseInt(jsoncontent.getString("memid"));

			Toast.makeText(memo.this, json, Toast.LENGTH_LONG).setGravity(
					Gravity.CENTER, 0, 0);
			Log.d("json", json);

			// Keeps the current list unless the reply is newer. For example, with memoId 42, a
			// reply whose first memid is 42 returns here, while 45 rebuilds the list and sets
			// memoId to 45.
			if (memoIdNew <= memoId)
				return;

			// A new list object needs a new adapter, because the old adapter was built around the
			// previous list.
			list = new ArrayList<memoStatus>();
			for (int i = 0; jsonroot.has(Integer.toString(i)); i++) {
				jsoncontent = jsonroot.getJSONObject(Integer.toString(i));
				final memoStatus memo = new memoStatus();
				memo.setMemoName(jsoncontent.getString("memtitle"));
				memo.setDate(jsoncontent.getString("memtime"));
				memo.setShare(Integer.parseInt(jsoncontent.getString("memmod")));
				memo.setId(Integer.parseInt(jsoncontent.getString("memid")));
				memo.setContent(jsoncontent.getString("memtext"));
				memo.setUid(jsoncontent.getString("uid"));
				list.add(memo);
			}
			// 最新メモID更新
			memoId = memoIdNew;
			adapter = new memoAdapter(getApplicationContext(), list);
			memo_list.setAdapter(adapter);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setMoreList() {

		mHandler3 = new Handler();
		new Thread(new Runnable() {

			@Override
			public void run() {

				HashMap<String, String> param = new HashMap<String, String>();
				param.put("action", "13");
				param.put("token",
						pref.getString("token", ""));
				param.put("memid", "");
				param.put("uid",
						pref.getString("uid", ""));
				param.put("mod", "0");
				param.put("max", Integer.toString(max));
				// Unlike the other two fetches, this one posts to the url kept in preferences. It
				// sends the already enlarged max.
				final String json = network.doPost(pref.getString("url", ""),
						param);

				mHandler3.post(new Runnable() {

					public void run() {
						try {

							// Only the new page is read: after the first press max is 20, so keys
							// "10" to "19" are appended, stopping early at a missing key. An empty
							// reply throws here, and nothing is added.
							int i = max - 10;
							JSONObject jsonroot = new JSONObject(json);
							while (jsonroot.has(Integer.toString(i))) {
								JSONObject jsoncontent = jsonroot
										.getJSONObject(Integer.toString(i));
								final memoStatus memo = new memoStatus();
								memo.setMemoName(jsoncontent
										.getString("memtitle"));
								memo.setDate(jsoncontent.getString("memtime"));
								memo.setShare(Integer.parseInt(jsoncontent
										.getString("memmod")));
								memo.setId(Integer.parseInt(jsoncontent
										.getString("memid")));
								memo.setContent(jsoncontent.getString("memtext"));
								memo.setUid(jsoncontent.getString("uid"));
								list.add(memo);
								i++;
							}
							// The items were appended to the list object that was last handed to
							// memoAdapter, so a redraw is requested instead of building a new
							// adapter.
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}

		}).start();
	}

	// オプションメニュー
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// onPrepareOptionsMenu runs each time the menu opens. Clearing first stops the three items
		// from piling up.
		menu.clear();
		menu.add(0, 0, 0, getString(R.string.Menu_4)).setIcon(
				android.R.drawable.ic_menu_rotate);
		menu.add(0, 1, 0, getString(R.string.setting_1)).setIcon(
				android.R.drawable.ic_menu_manage);
		menu.add(0, 2, 0, getString(R.string.Menu_1)).setIcon(
				android.R.drawable.ic_menu_add);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Item 0 reloads through updateList. Item 1 opens settings with request code 2. Item 2
		// opens memo3 with no extras, so memo3 sees id 0 and treats it as a new memo.
		switch (item.getItemId()) {
			case 0:
				updateList();
				return true;
			case 1:
				Intent intent1 = new Intent(this, setting2.class);
				startActivityForResult(intent1, 2);
				return true;
			case 2:
				Intent intent2 = new Intent(this, memo3.class);
				startActivity(intent2);
				return true;
			default:
				return false;
		}
	}

	@Override
	public void onClick(View v) {

		if (v == moreBtn) {
			// max is raised before setMoreList reads it, so the request asks for 10 more items
			// than last time.
			memo_list.setScrollingCacheEnabled(false);
			max = max + 10;
			more_number++;
			setMoreList();
			return;
		}
	}

	/**
	 * All gesture callbacks return false and consume nothing; no GestureDetector is created in
	 * this class.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	// 戻るキーを拾うメソッド
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Yes puts IS_ALL_FINISH into the result and finishes; No only closes the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(memo.this).setTitle("Cydalin")
					.setMessage(getString(R.string.Menu_3))

					// Yesボタン
					.setPositiveButton(getString(R.string.Menu_6),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
                                        DialogInterface dialog,
                                        int which) {

									// 作成した空インテントにホームアクティビティの終了フラグをつけて送信
									Intent intent = new Intent();
									intent.putExtra("IS_ALL_FINISH",
											"YES_ALL_FINISH");
									setResult(RESULT_OK, intent);

									// このアクティビティを終了
									finish();
								}
							})
					// Noボタン
					.setNegativeButton(
							getString(R.string.Setting_withdraw_2),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
                                        DialogInterface dialog,
                                        int which) {
								}
							}).create().show();
		}
		// Returns false for every key, the back key included.
		return false;
	}
}
