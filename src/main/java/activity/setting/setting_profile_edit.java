/*
 * Lets the user edit their own nickname, mail, password, birthday and sex and save them to the
 * server. On each resume setProfile pre-fills the form using action "23". Tapping the birthday
 * field opens a date picker that writes a "Y-M-D" string. The save button checks the required
 * fields and posts action "21" from a worker thread. Its result comes back through mHandler, which
 * setProfile created on the main thread. On success a dialog closes the screen, so
 * setting_profile, which started it, reloads on resume.
 */
package activity.setting;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.Cydalin.BaseActivity;
import app.Cydalin.CydalinActivity;
import app.Rennomex.network.network;

import java.util.Calendar;
import java.util.HashMap;

import jp.co.dorvalio.app.cydalin.R;

public class setting_profile_edit extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	LinearLayout mainLayout, mainLayout2, chatLayout, editLayout;
	ViewFlipper viewFlipper;
	SharedPreferences pref;

	TextView header;
	EditText nickText, mailText, birthText, passwordText;

	Button saveBtn;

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

	Calendar calendar;
	int mYear, mMonth, mDay, year, month, day;

	RadioGroup group;
	RadioButton man, woman;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the soft keyboard hidden when the window first gains focus, so no field pops it up
		// on entry.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// ウィンドウタイトルをつけない
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 画面サイズを取得
		WindowManager windowmanager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display disp = windowmanager.getDefaultDisplay();
		displayWidth = disp.getWidth();
		displayHeight = disp.getHeight();

		// The height-to-width ratio, e.g. 854 / 480 ≈ 1.78.
		density = (float) displayHeight / displayWidth;

		// EditText 用のレイアウトパラメータを定義
		editTextParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		editTextParam.height = displayHeight / 10;

		pref = getSharedPreferences("Cydalin", MODE_PRIVATE);

		setContentView(R.layout.setting_profile_edit);
		
		// ボタン
		saveBtn = (Button) findViewById(R.id.barbtn);
		// A single listener handles both the save button and the birthday field; onClick tells
		// them apart by reference.
		saveBtn.setOnClickListener(this);
		
		// 編集するところ
		nickText = (EditText) findViewById(R.id.nickname_edit);
		mailText = (EditText) findViewById(R.id.mailaddress_edit);
		passwordText = (EditText) findViewById(R.id.password_edit);
		birthText = (EditText) findViewById(R.id.birthday_edit);
		// 日付のみの変更
		birthText.setOnClickListener(this);
		// Because the field cannot take focus, a tap reaches onClick and opens the date picker
		// instead of the keyboard, so the birthday can only change through the picker.
		birthText.setFocusable(false);
		
		// 性別の変更ラジオボタン
		man = (RadioButton) findViewById(R.id.check_man);
		woman = (RadioButton) findViewById(R.id.check_woman);
		group = (RadioGroup) findViewById(R.id.radiogroup);
		group.setOnCheckedChangeListener(this);
		
		// 日付を設定するためのカレンダー
		calendar = Calendar.getInstance();
		// Today's date is the picker's starting point until the user picks a date. After that,
		// onDateSet overwrites these fields, so reopening the picker starts from the last choice.
		// The month is zero-based, as Calendar returns it.
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);

	}

	@Override
	public void onResume() {
		super.onResume();
		setProfile();
	}

	private void setProfile() {
		// This handler is made on the main thread during onResume, so it already exists when the
		// save button's worker thread posts to it.
		mHandler = new Handler();

		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();

				params.put("action", "23");
				params.put("token", pref.getString("token", CydalinActivity.token));
				params.put("uid", pref.getString("uid", CydalinActivity.uid));
				// Both uid and targetid come from the same preference, so the form is pre-filled
				// from the user's own record.
				params.put("targetid", pref.getString("uid", CydalinActivity.uid));

				final String json = network.doPost(pref.getString("url",
						"https://app.example/api/index.php/ServiceController/getServiceName"),
						params);

				mHandler.post(new Runnable() {
					public void run() {
						Toast.makeText(setting_profile_edit.this, json,
								Toast.LENGTH_LONG).setGravity(Gravity.CENTER,
								0, 0);

						// These calls fill EditTexts, so the fetched values become the editable
						// starting text.
						nickText.setText(network.JsonParse(json, "nick"));

						mailText.setText(network.JsonParse(json, "email"));

						passwordText.setText(network.JsonParse(json, "pwd"));

						birthText.setText(network.JsonParse(json, "bird"));

						if (network.JsonParse(json, "sex").equals("0")) {
							// Checking a radio button by id updates the group. man.isChecked() and
							// woman.isChecked() in onClick then reflect this state. Any "sex"
							// value other than "0" selects woman.
							group.check(R.id.check_man);
						} else {
							group.check(R.id.check_woman);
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
		menu.add(0, Menu.NONE, Menu.NONE, getString(R.string.Menu_4)).setIcon(
				android.R.drawable.ic_menu_rotate);
		menu.add(0, 1, Menu.NONE, getString(R.string.Menu_5)).setIcon(
				android.R.drawable.ic_menu_manage);
		return true;
	}

	// Menuが選択された時の処理
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		// Menu.NONE is 0, so the first item reloads the form. Item 1 starts setting2 with request
		// code 2.
		switch (item.getItemId()) {
		case 0:
			setProfile();
			break;
		case 1:
			intent = new Intent(this, setting2.class);
			startActivityForResult(intent, 2);

			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == saveBtn) {
			
			
			// The fields are checked in order, nickname, then mail, then password, and only the
			// first empty one is reported. The birthday is not checked, so an empty one is sent as
			// "".
			if (nickText.getText().toString().equals("")) {
				network.showNoTitleAlert(getString(R.string.Setting_profile_edit_3), setting_profile_edit.this);

			}else if (mailText.getText().toString().equals("")){
				network.showNoTitleAlert(getString(R.string.Setting_profile_edit_4), setting_profile_edit.this);				

			}else if (passwordText.getText().toString().equals("")){
				network.showNoTitleAlert(getString(R.string.Setting_profile_edit_5), setting_profile_edit.this);			
		
			}else {
				final HashMap<String, String> params = new HashMap<String, String>();

				// Action "21" carries the whole profile, including fields the user left unchanged,
				// because every field is read back from the form.
				params.put("action", "21");
				params.put("token", pref.getString("token", CydalinActivity.token));
				params.put("uid", pref.getString("uid", CydalinActivity.uid));
				params.put("pwd", passwordText.getText().toString());
				params.put("nick", nickText.getText().toString());
				params.put("bird", birthText.getText().toString());
				params.put("email", mailText.getText().toString());
				
				// "sex" is sent as "0" or "1" only when one button is checked; if neither is
				// checked, the key is left out of the request.
				if(man.isChecked()){
					params.put("sex", "0");
				}else if(woman.isChecked()){
					params.put("sex", "1");
				}

				// The post runs off the main thread because doPost blocks. This request always
				// goes to the fixed address, not to the "url" preference that setProfile reads.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// jsonで結果が戻ってくる。resaultが0なら成功。
						final String json = network
								.doPost(
										"https://app.example/api/index.php/ServiceController/getServiceName",
										params);

						mHandler.post(new Runnable() {
							public void run() {
								// Success is read from the reply key "resault", spelled as
								// written; only the value "0" counts as success, and anything else
								// shows the failure dialog.
								if(network.JsonParse(json, "resault").equals("0")){
									new AlertDialog.Builder(setting_profile_edit.this)
								    .setTitle(getString(R.string.Setting_profile_edit_1))
								    .setMessage(getString(R.string.Setting_profile_edit_2))
									.setPositiveButton(getString(R.string.Memo2_3), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Finishing returns to the screen that opened this
											// one, whose onResume fetches the profile again and
											// shows the saved values.
											setting_profile_edit.this.finish();
			
										}
									})
									.create()
									.show();		
								}else {
									// On failure the dialog closes when its button is pressed and
									// the form stays as entered, so the user can retry.
									new AlertDialog.Builder(setting_profile_edit.this)
								    .setMessage(getString(R.string.setting_profile_edit_10))
									.setPositiveButton(getString(R.string.Memo2_3), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {

										}
									})
									.create()
									.show();	
								}
							}
						});
					}
				}).start();
			}
			
		}else if(v == birthText){

			DatePickerDialog datePickerDialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						public void onDateSet(DatePicker view, int Year,
								int MonthOfYear, int DayOfMonth) {
							// DatePicker months are zero-based, hence the +1. For example,
							// choosing 5 March 1990 arrives as (1990, 2, 5) and is written as
							// "1990-3-5", with no zero padding.
							birthText.setText(new StringBuilder().append(
									String.valueOf(Year)).append("-").append(
									String.valueOf(MonthOfYear + 1)).append("-")
									.append(String.valueOf(DayOfMonth)).toString());

							// The chosen date is stored so the next picker opens on it rather than
							// on today.
							setting_profile_edit.this.year = Year;
							setting_profile_edit.this.month = MonthOfYear;
							setting_profile_edit.this.day = DayOfMonth;

						}
					}, year, month, day);
			datePickerDialog.show();
		}

	}

	/**
	 * No action is needed when the selection changes, because onClick reads man and woman directly
	 * at save time.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}
}
