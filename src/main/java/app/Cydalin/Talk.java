/*
 * A chat screen that loads the user's messages from a server, polls for newer ones and sends text
 * with a face icon and an optional picture. Loads and sends run network posts on worker threads
 * and post the JSON back to the UI thread. There setChatList, setChatTopList or setChatMoreList
 * turn the reply's entries keyed "0", "1", ... into chatStatus rows shown through chatAdapter. A
 * Timer started by updateList polls every 5 seconds, and sending and the refresh menu item cancel
 * it and start a new one. The composer bar swaps between a collapsed and an expanded layout, and
 * the gallery, camera and face-picker results arrive in onActivityResult, with the draft text kept
 * in preferences while a picker is open.
 */
package app.Cydalin;

import activity.setting.setting2;
import activity.anniversary.chatAdapter;
import activity.anniversary.chatStatus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.Rennomex.network.HttpMultipartRequest;
import app.Rennomex.network.network;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.dorvalio.app.cydalin.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks on its own buttons and fields come to onClick, and focus changes of editText2 come to
 * onFocusChange.
 */
public class Talk extends BaseActivity implements View.OnClickListener, OnFocusChangeListener{

	/**
	 * Request codes for the gallery and camera pickers; the face picker uses 16 and the image
	 * viewer and settings screens use 2 as literals.
	 */
	static final int REQUEST_GALLERY = 0;
	static final int REQUEST_CAMERA = 999;	
	static final int FP = ViewGroup.LayoutParams.FILL_PARENT;
	static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

	float density,scaledDensity;
	int displayWidth,displayHeight;
	int activityFlag;
	int flipperFlag;
	Handler handler,imgHandler,imgHandler2;
	ListView chatList;
	/**
	 * Rows behind the adapter; setChatList replaces the list, while setChatTopList and
	 * setChatMoreList add to it in place.
	 */
	List<chatStatus> chatlist = new ArrayList<chatStatus>();
	private chatAdapter adapter;
	/**
	 * 1 while the expanded composer is in editLayout and 0 while the collapsed one is; the back
	 * handlers read it to choose between collapsing and leaving.
	 */
	int editTextOpenFlag;
	SharedPreferences pref;
	EditText editText1;
	EditText editText2;
	Button sendBtn;
	Button faceBtn;
	Button cameraBtn;
	Uri uri;			
	String text;
	LinearLayout editLayout;
	LinearLayout.LayoutParams editTextParam;
	LinearLayout editTextOpenLayout;
	LinearLayout editTextFirstLayout;
	ImageView selectedPict;	
	Bitmap selectedBmp;	
	Button deletePictBtn;	
	/**
	 * Face number from 1 to 16 sent with the next message; it returns to 1 after a send or a
	 * collapse.
	 */
	int faceFlag;
	int pictFlag;	
	TextView textPict;	
	Drawable selectedFace;
	Timer mTimer;
	Handler mHandler,mHandler2;
	/**
	 * max is the number of messages asked for on each request; it starts at 50 and grows by 50
	 * with each press of the more button.
	 */
	int imgFlag=0,max,interval;
	/**
	 * msgId is the id of the newest message on screen, 0 before the first load; msgIdNew holds the
	 * id read from entry "0" of the latest reply.
	 */
	int msgId,msgIdNew;
	/**
	 * loadbmp is the placeholder shown in a row while its picture downloads; choicePict follows
	 * selectedBmp.
	 */
	Bitmap loadbmp,choicePict;
	InputMethodManager imm;
	Button moreBtn;
	LinearLayout moreView,mainLayout,mainLayout2;
	/**
	 * Set to 1 when the more button is pressed, and reset to 0 when a reply is merged.
	 */
	int moreFlag;
	int flag=0;
	/**
	 * MediaStore row the camera app is asked to write its full-size photo into.
	 */
	private Uri mImageUri;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	



		WindowManager windowmanager = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display disp = windowmanager.getDefaultDisplay();
		displayWidth = disp.getWidth();
		displayHeight = disp.getHeight();
		DisplayMetrics metrics = new DisplayMetrics();
		scaledDensity = metrics.scaledDensity;
		// density ends up as the screen's height-to-width ratio, e.g. 1280/720 gives about 1.78.
		density = (float)displayHeight/(float)displayWidth;

		editTextParam = new LinearLayout.LayoutParams(FP, WC);

		// Collapsed bar height is a tenth-and-a-bit of the screen, e.g. 1280/11 = 116 px; a 960 px
		// screen uses 960/12 = 80 instead of 87.
		editTextParam.height = displayHeight/11;
		if(displayHeight==960){
			editTextParam.height = displayHeight/12;
		}


		setContentView(R.layout.talk);
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);		
		loadbmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.loading);



		// Both composer layouts are inflated once and swapped in and out of editLayout, so their
		// child views keep their text and images across swaps.
		LayoutInflater inflater = (LayoutInflater)this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		editTextOpenLayout = (LinearLayout)inflater.inflate(R.layout.edittext_open, null);
		editTextFirstLayout = (LinearLayout)inflater.inflate(R.layout.edittext_first, null);
		editLayout = (LinearLayout)findViewById(R.id.edit);
		editLayout.setOnClickListener(this);
		// editText1 sits in the collapsed layout and serves as the tap target that opens the
		// expanded one.
		editText1 = (EditText)editTextFirstLayout.findViewById(R.id.editText1);
		editText1.setOnClickListener(this);
		sendBtn = (Button)editTextOpenLayout.findViewById(R.id.sendBtn);
		sendBtn.setOnClickListener(this);		
		faceBtn = (Button)editTextOpenLayout.findViewById(R.id.faceBtn);
		faceBtn.setOnClickListener(this);
		cameraBtn = (Button)editTextOpenLayout.findViewById(R.id.cameraBtn);
		cameraBtn.setOnClickListener(this);
		editText2 = (EditText)editTextOpenLayout.findViewById(R.id.editText2);
		editText2.setOnFocusChangeListener(this);

		selectedPict = (ImageView)editTextOpenLayout.findViewById(R.id.selected_pict);
		selectedPict.setScaleType(ImageView.ScaleType.FIT_CENTER);		
		deletePictBtn = (Button)editTextOpenLayout.findViewById(R.id.delete_pict);
		deletePictBtn.setOnClickListener(this);		

		// The delete button starts with neither background nor label; a picked picture gives it
		// both, and sending or deleting takes them away again.
		deletePictBtn.setBackgroundDrawable(null);
		deletePictBtn.setText("");
		textPict = (TextView)editTextOpenLayout.findViewById(R.id.text_pict);


		// editTextParam is the same params object editLayout now holds, so later height changes
		// take effect when the layouts are swapped and a new layout pass runs.
		editLayout.setLayoutParams(editTextParam);
		editLayout.addView(editTextFirstLayout);

		// These preferences supply the token, uid, server URL and the "edittext" draft saved
		// before a picker opens.
		pref = getSharedPreferences("Cydalin", MODE_PRIVATE);

		editTextOpenFlag=0;
		flipperFlag=0;

		moreFlag = 0;



		mainLayout = (LinearLayout) findViewById(R.id.main);
		mainLayout2 = (LinearLayout) findViewById(R.id.main2);
		chatList = (ListView)findViewById(R.id.chat_list);
		// The footer row holds the more button that asks for 50 more messages.
		moreView = (LinearLayout)inflater.inflate(R.layout.morebtn, null, false);
		moreBtn = (Button)moreView.findViewById(R.id.moreBtn);
		moreBtn.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

		moreBtn.setText(R.string.Talk_1);
		moreBtn.setBackgroundResource(R.drawable.more_btn_selector);
		moreBtn.setOnClickListener(this);
		chatList.addFooterView(moreView);

		chatList.setSelector(R.color.clear);
		selectedFace = getResources().getDrawable(R.drawable.face_icon_1);

		choicePict = null;
		faceFlag = 1;

		// Starting state: msgId 0 means nothing is shown yet and the first request asks for 50
		// messages.
		msgId = 0;
		max = 50;
		interval = 0;



		chatList.setDividerHeight(0);

		chatList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick (AdapterView<?> parent, final View view, int position, final long id){
				Log.d("position", Integer.toString(position));

				// position indexes chatlist directly; only rows with a non-empty big-picture URL
				// open showImage, passing that URL as "id" with request code 2.
				if(chatlist.get(position)!=null){
					if(chatlist.get(position).getImgUrl()!=null){
						if(chatlist.get(position).getImgUrl()!=null){
							if (!chatlist.get(position).getImgUrl().equals("")){
								Log.d("imgUrl", chatlist.get(position).getImgUrl());
								Intent intent = new Intent(Talk.this,showImage.class);

								intent.putExtra("id", chatlist.get(position).getImgUrl());
								startActivityForResult(intent, 2);
							}
						}
					}
				}
			}
		});
		// These Handlers are made on the UI thread, so runnables posted to them from worker
		// threads touch views there.
		handler = new Handler();
		imgHandler = new Handler();
		imgHandler2 = new Handler();
		// The first full load starts here, before onResume starts polling.
		setList();	
		// Stays off until the text watcher sees at least one character.
		sendBtn.setEnabled(false);
		editText2.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// This follows every change of the text, typed on any keyboard or set by code,
				// such as a restored draft.
				if(editText2.getText().toString().length()>0)
				{sendBtn.setEnabled(true);
				}
				else if(editText2.getText().toString().length()==0)
					sendBtn.setEnabled(false);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

	}

	@Override
	public void onResume(){
		super.onResume();
		// Polling starts 10 s after the screen is shown and adds the messages newer than the
		// newest shown. onPause cancels it.
		updateList(10000,1);
	}

	private void setList(){
		// mHandler is shared with addMoreList and updateList; each assigns a new Handler on the UI
		// thread before its worker posts to it.
		mHandler = new Handler();
		Thread t = new Thread(new Runnable(){
			public void run() {	
				HashMap<String, String> postParam;
				postParam = new HashMap<String, String>();
				// Action 7 with an empty msgid, the current max and mod 0; the reply is a JSON
				// object whose keys "0", "1", ... each hold one message.
				postParam.put("action", "7");
				// The token and uid come from preferences, falling back to CydalinActivity's
				// current values.
				postParam.put("token",pref.getString("token", CydalinActivity.token));
				postParam.put("msgid","");
				postParam.put("uid", pref.getString("uid", CydalinActivity.uid));	
				postParam.put("max", Integer.toString( max));
				postParam.put("mod", "0");	


				final String json= network.doPost(pref.getString("url", "https://chat.example/api/index.php/ServiceController/getServiceName"),postParam);				

				// doPost's empty string counts as a failed request, so an alert is shown and
				// nothing is parsed.
				if(json.equals("")){
					mHandler.post(new Runnable() {
						public void run() {
							network.showNetworkAlert(Talk.this);	
						}
					});
				}else{
					mHandler.post(new Runnable() {
						public void run() {
							// setChatList rebuilds the list only when the reply's first id is
							// newer than msgId or the more flag is set.
							setChatList(json);	
						}
					});
				}
			}
		});	t.start();
	}
	private void addMoreList(){
		// Sends the same request as setList, but onClick has already raised max by 50, so the
		// reply carries the older messages as well.
		mHandler = new Handler();
		Thread t = new Thread(new Runnable(){
			public void run() {	
				HashMap<String, String> postParam;
				postParam = new HashMap<String, String>();
				postParam.put("action", "7");
				postParam.put("token",pref.getString("token", CydalinActivity.token));
				postParam.put("msgid","");
				postParam.put("uid", pref.getString("uid", CydalinActivity.uid));	
				postParam.put("max", Integer.toString( max));
				postParam.put("mod", "0");	


				final String json= network.doPost(pref.getString("url", "https://chat.example/api/index.php/ServiceController/getServiceName"),postParam);				

				if(json.equals("")){
					mHandler.post(new Runnable() {
						public void run() {
							network.showNetworkAlert(Talk.this);	
						}
					});
				}else{
					mHandler.post(new Runnable() {
						public void run() {
							// setChatMoreList skips the entries already shown, e.g. after one
							// press max is 100 and appending starts at entry "50".
							setChatMoreList(json);	
						}
					});
				}
			}
		});	t.start();
	}
	//5000ミリ秒間隔で情報を更新する


	private void updateList(int delay,final int listFlag){
		// listFlag selects the handling. 0 reloads `max` messages, 1 puts the ones newer than
		// msgId on top, and 2 appends older ones. Each call replaces mTimer, so callers must
		// cancel the old timer first or two timers keep polling.
		mHandler = new Handler();

		// Timer(true) runs its task on a daemon thread, so the blocking post stays off the UI
		// thread; the first run comes after delay and then every 5000 ms.
		mTimer = new Timer(true);
		mTimer.schedule(new TimerTask(){
			public void run(){
				HashMap<String, String> postParam;
				postParam = new HashMap<String, String>();
				postParam.put("action", "7");
				postParam.put("token",pref.getString("token", CydalinActivity.token));
				postParam.put("msgid","");
				postParam.put("uid", pref.getString("uid", CydalinActivity.uid));	
				// All three branches send the same max; listFlag only decides which method merges
				// the reply.
				if(listFlag==0){
					postParam.put("max", Integer.toString( max));
				}else if(listFlag==1){
					postParam.put("max", Integer.toString( max));	
				}else if(listFlag==2){
					postParam.put("max", Integer.toString( max));
				}
				postParam.put("mod", "0");	


				final String json= network.doPost(pref.getString("url", "https://chat.example/api/index.php/ServiceController/getServiceName"),postParam);				

				// An empty reply cancels this timer on the UI thread, so polling stays off until
				// updateList runs again from onResume, a send or the refresh menu item.
				if(json.equals("")){
					mHandler.post(new Runnable() {
						public void run() {
							mTimer.cancel();
							network.showNetworkAlert(Talk.this);	
						}
					});
				}else{
					mHandler.post(new Runnable() {
						public void run() {					
							if(listFlag==0){
								setChatList(json);							
							}else if(listFlag == 1){
								setChatTopList(json);	
							}else if(listFlag==2){
								setChatMoreList(json);
							}
						}

					});				
				}
			}

		},delay, 5000);
	}












	private void setChatList(String json){
		chatlist = new ArrayList<chatStatus>();

		try {
			JSONObject jsonroot = new JSONObject(json);

			// Entry "0" is taken as the newest message; its msgid is compared with msgId to decide
			// whether anything changed.
			JSONObject root =jsonroot .getJSONObject("0");	
			msgIdNew = Integer.parseInt(root.getString("msgid"));
			Toast.makeText(this, json, Toast.LENGTH_LONG).setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, 0);
			if(msgIdNew>msgId||moreFlag==1){
				moreFlag = 0;
				// Walks keys upward from "0" until one is missing, e.g. keys 0 to 49 give 50 rows
				// in reply order.
				for(int i=0; jsonroot.has(Integer.toString(i));i++){

					JSONObject jsoncontent = jsonroot.getJSONObject(Integer.toString(i));
					final chatStatus chat = new chatStatus();	
					chat.setChatDate(jsoncontent.getString("msgtime"));
					chat.setChatDetail(jsoncontent.getString("msgtext"));

					chat.setChatFace(setChatFace(jsoncontent.getString("face")));
					chat.setImgUrl(jsoncontent.getString("msgpic_big"));


					final String url = jsoncontent.getString("msgpic");

					// A row with a thumbnail URL shows loadbmp at first; a thread downloads the
					// picture, and imgHandler swaps it into the row and re-sets the adapter.
					if(!url.equals("")){
					
						chat.setChatImg(loadbmp);
						Thread t = new Thread(new Runnable(){
							public void run(){

								final Bitmap bmp = network.doImage(url);



							 	
								imgHandler.post(new Runnable() {
									public void run() {
										chat.setChatImg(bmp);		
										adapter.notifyDataSetChanged();
										chatList.setAdapter(adapter);  
									}
								});
							}
						});t.start();
					}

					// "form" equal to "0" gives who 0 and any other value gives 1; chatAdapter
					// uses this to pick the row's side.
					if(jsoncontent.getString("form").equals("0")){
						chat.setChatWho(0);
					}else{
						chat.setChatWho(1);
					}
					chatlist.add(chat);
				}
			}else{
				return;
			}			
			// msgId advances only after the whole reply is parsed, then setChat puts a new adapter
			// over the new list.
			msgId = msgIdNew;
			setChat();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}






	/**
	 * This is used while polling. Every entry newer than msgId is inserted at the top, so several
	 * messages arriving between ticks all appear on the next tick.
	 */
	private void setChatTopList(String json){

		try {
			// i is both the loop counter and the insert position, so new rows keep their reply
			// order at the top. For msgId 120 and reply ids 123, 122, 121, 120, three rows go in
			// at 0, 1 and 2 and the loop stops at 120.
			int i = 0;
			JSONObject jsonroot = new JSONObject(json);

			JSONObject root =jsonroot .getJSONObject("0");	
			msgIdNew = Integer.parseInt(root.getString("msgid"));
			Log.d("msgid_new", Integer.toString(msgIdNew));
			Log.d("msg_id", Integer.toString(msgId));
			Toast.makeText(this, json, Toast.LENGTH_LONG).setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, 0);
			if(msgIdNew>msgId){
				// every message newer than msgId is added to the top, newest first
				for(; jsonroot.has(Integer.toString(i))&&Integer.parseInt(jsonroot.getJSONObject(Integer.toString(i)).getString("msgid"))>msgId; i++){
					JSONObject jsoncontent = jsonroot.getJSONObject(Integer.toString(i));
					final chatStatus chat = new chatStatus();	
					chat.setChatDate(jsoncontent.getString("msgtime"));
					chat.setChatDetail(jsoncontent.getString("msgtext"));

					chat.setChatFace(setChatFace(jsoncontent.getString("face")));
					chat.setImgUrl(jsoncontent.getString("msgpic_big"));
					final String url = jsoncontent.getString("msgpic");
					Log.d("img","img");
					Log.d("url",url);
					if(!url.equals("")){
						chat.setChatImg(loadbmp);	
						Thread t = new Thread(new Runnable(){
							public void run(){
								Bitmap bmp = network.doImage(url);


								imgHandler2.post(new Runnable() {
									public void run() {
										chat.setChatImg(bmp);		
										adapter.notifyDataSetChanged();
										chatList.setAdapter(adapter);  
										chatList.invalidate();
										imgFlag = 0;
									}
								});
							}
						});t.start();
						
					}

					if(jsoncontent.getString("form").equals("0")){
						chat.setChatWho(0);
					}else{
						chat.setChatWho(1);
					}
					
					
					chatlist.add(i,chat);
				}

				
					// With msgId still 0 no adapter has been built, so one is created here over
					// chatlist.
					if (msgId==0) {
						adapter = new chatAdapter(
								getApplicationContext(),			
								chatlist);
						chatList.setAdapter(adapter);

					}			

				adapter.notifyDataSetChanged();
		
				// msgId takes the id of entry "0", so the next tick only adds messages newer than
				// it.
				msgId = msgIdNew;
				
		imgFlag = 1;
				chatList.invalidate();
			}else{
				return;
			}			
			

		} catch (JSONException e) {
			e.printStackTrace();
			// A reply that fails to parse stops the polling timer.
			mTimer.cancel();
		}

	}

	private void setChatMoreList(String json){

		try {
			JSONObject jsonroot = new JSONObject(json);

			JSONObject root =jsonroot .getJSONObject("0");	 
			 // Starting at max-50 skips the entries already listed, e.g. max 150 starts at entry
			 // "100".
			 int i = max-50;
			msgIdNew = Integer.parseInt(root.getString("msgid"));
			Toast.makeText(this, json, Toast.LENGTH_LONG).setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, 0);
			{
				moreFlag = 0;
				for(; jsonroot.has(Integer.toString(i));i++){

					JSONObject jsoncontent = jsonroot.getJSONObject(Integer.toString(i));
					final chatStatus chat = new chatStatus();	
					chat.setChatDate(jsoncontent.getString("msgtime"));
					chat.setChatDetail(jsoncontent.getString("msgtext"));

					chat.setChatFace(setChatFace(jsoncontent.getString("face")));
					chat.setImgUrl(jsoncontent.getString("msgpic_big"));
					final String url = jsoncontent.getString("msgpic");
					if(!url.equals("")){
						chat.setChatImg(loadbmp);
						Thread t = new Thread(new Runnable(){
							public void run(){
								Bitmap bmp = network.doImage(url);


								mHandler.post(new Runnable() {
									public void run() {
										chat.setChatImg(bmp);	

										adapter.notifyDataSetChanged();
										chatList.setAdapter(adapter);  
									}
								});
							}
						});t.start();
					}

					if(jsoncontent.getString("form").equals("0")){
						chat.setChatWho(0);
					}else{
						chat.setChatWho(1);
					}
					chatlist.add(chat);
					// msgId is set to entry "0"'s id on each pass, and the adapter is refreshed
					// after each appended row.
					msgId = msgIdNew;
					adapter.notifyDataSetChanged();
					chatList.invalidate();
				}
			}			

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	/**
	 * Maps a face number from 1 to 16 to its icon; any other number gives null, and a non-numeric
	 * string throws NumberFormatException out to the caller.
	 */
	private Drawable setChatFace(String face){
		Drawable d = null;
		int faceid = Integer.parseInt(face);
		switch(faceid){
		case 1:
			d = getResources().getDrawable(R.drawable.face_icon_1);
			break;
		case 2:
			d = getResources().getDrawable(R.drawable.face_icon_2);
			break;
		case 3:
			d = getResources().getDrawable(R.drawable.face_icon_3);
			break;
		case 4:
			d = getResources().getDrawable(R.drawable.face_icon_4);
			break;
		case 5:
			d = getResources().getDrawable(R.drawable.face_icon_5);
			break;
		case 6:
			d = getResources().getDrawable(R.drawable.face_icon_6);
			break;
		case 7:
			d = getResources().getDrawable(R.drawable.face_icon_7);
			break;
		case 8:
			d = getResources().getDrawable(R.drawable.face_icon_8);
			break;
		case 9:
			d = getResources().getDrawable(R.drawable.face_icon_9);
			break;
		case 10:
			d = getResources().getDrawable(R.drawable.face_icon_10);
			break;
		case 11:
			d = getResources().getDrawable(R.drawable.face_icon_11);
			break;
		case 12:
			d= getResources().getDrawable(R.drawable.face_icon_12);
			break;
		case 13:
			d = getResources().getDrawable(R.drawable.face_icon_13);
			break;
		case 14:
			d = getResources().getDrawable(R.drawable.face_icon_14);
			break;
		case 15:
			d = getResources().getDrawable(R.drawable.face_icon_15);
			break;
		case 16:
			d = getResources().getDrawable(R.drawable.face_icon_16);
			break;
		}

		return d;
	}

	@Override
	public void onPause(){
		super.onPause();
		mTimer.cancel();
	}


	@Override
	public void onClick(View v) {
		// Opening the composer swaps layouts and sets the height to 11/20 of the screen with
		// integer division, e.g. 1280/20*11 = 64*11 = 704 px; a 960 px screen uses 480.
		if(v==editText1){
			if(editTextOpenFlag==0){
				editLayout.removeView(editTextFirstLayout);
				editTextParam.height = displayHeight/20*11;
				if(displayHeight==960){
					editTextParam.height = displayHeight/2*1;
				}
				editLayout.addView(editTextOpenLayout);	
				editText2.setFocusable(true);
				editText2.setFocusableInTouchMode(true);
				editTextOpenFlag=1;
				pictFlag=1;
			}
		}

		if(v==sendBtn){


			if(editText2.getText().toString().length()>0){ 
				// Polling is stopped before sending and restarted when the send is done, first
				// polling 5 s later, so exactly one timer remains.
				mTimer.cancel();
				final HashMap<String, String> postParam;
				postParam = new HashMap<String, String>();
				// Action 5 posts the message with the chosen face; here uid and token fall back to
				// empty strings.
				postParam.put("action", "5");
				postParam.put("face", Integer.toString(faceFlag));
				postParam.put("uid", pref.getString("uid", ""));
				postParam.put("msg", editText2.getText().toString());
				postParam.put("token", pref.getString("token", ""));
				// The bitmap is captured before the thread starts, so clearing selectedBmp on the
				// UI thread doesn't change what gets uploaded.
				final Bitmap sendBmp = selectedBmp;
				// The post and the upload run off the UI thread, and the composer is reset back on
				// it through handler once both are done.
				sendBtn.setEnabled(false);
				Thread t = new Thread(new Runnable(){
					public void run() {
						final String json= network.doPost(pref.getString("url", "https://chat.example/api/index.php/ServiceController/getServiceName"),postParam);	
						// The picture goes up after the text because its name is built from the
						// msgid the text post returns, e.g. id 57 gives "57_msg".
						String id = network.JsonParse(json,"msgid");
						if (sendBmp!=null) {
							String imgName = id+"_msg";
							HttpMultipartRequest req = new HttpMultipartRequest(pref.getString("url", "https://chat.example/api/index.php/ServiceController/getServiceName"),imgName,pref.getString("uid", ""),pref.getString("token", ""),6,sendBmp);
							String imgPost = req.send();
							Log.d("imgPost", imgPost);
						}
						handler.post(new Runnable() {
							public void run() {
								// A failed post keeps the composer with its message and picture, so it can be
								// sent again.
								if(json.equals("")){
									network.showNetworkAlert(Talk.this);
									sendBtn.setEnabled(true);
									updateList(5000,1);
									return;
								}
								// On success the composer collapses and its text and face are
								// reset, and the picture state and delete button are cleared.
								setTextAsync();	
								updateList(5000,1);
								selectedBmp = null;
								deletePictBtn.setBackgroundDrawable(null);
								deletePictBtn.setText("");						
								sendBtn.setEnabled(false);
							}
						});
					}
				});	t.start();
			}
		}

		else if(v==faceBtn){
			// Talk2 is the face picker; its choice comes back to onActivityResult under request
			// code 16.
			Intent i = new Intent(Talk.this,Talk2.class);
			startActivityForResult(i, 16);
		}

		else if(v==deletePictBtn){
			// Clears the preview, the bitmap to send and the file name, and takes the background
			// and label off the delete button.
			selectedPict.setImageBitmap(null);
			selectedBmp = null;
			deletePictBtn.setBackgroundDrawable(null);
			deletePictBtn.setText("");			
			textPict.setText("");
		}

		else if(v==cameraBtn){
			setPhoto();
		}

		else if(v==moreBtn){
			// max grows before addMoreList so the request asks for 50 more; moreFlag is set after
			// the worker starts, and setChatMoreList sets it back to 0.
			max = max + 50;
			addMoreList();
			moreFlag =1;
		}
	}

	/**
	 * Collapses the composer and resets the draft text, face 1 and the picture preview; it touches
	 * views, so it runs on the UI thread from the send handler.
	 */
	public void setTextAsync(){

			editText2.setFocusable(false);
			editLayout.removeView(editTextOpenLayout);	
			editTextParam.height = displayHeight/11;
			if(displayHeight==960){
				editTextParam.height = displayHeight/12;
			}
			editLayout.addView(editTextFirstLayout);
			editTextOpenFlag=0;
			pictFlag=0;
			faceFlag=1;
			editText2.setText("");
			selectedPict.setImageBitmap(null);
			faceBtn.setBackgroundResource(R.drawable.facebtnselector1);
			textPict.setText("");
			choicePict = null;
		
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){				
		// The face picker returns a "face" extra; the switch updates the button icon and
		// selectedFace, and a number outside 1 to 16 leaves them as they were while faceFlag still
		// takes it.
		if(requestCode==16&&resultCode==RESULT_OK){
			faceFlag = data.getExtras().getInt("face");
			switch(faceFlag){
			case 1:
				faceBtn.setBackgroundResource(R.drawable.facebtnselector1);
				selectedFace = getResources().getDrawable(R.drawable.face_icon_1);
				break;
			case 2:
				faceBtn.setBackgroundResource(R.drawable.facebtnselector2);
				selectedFace = getResources().getDrawable(R.drawable.face_icon_2);
				break;
			case 3:
				faceBtn.setBackgroundResource(R.drawable.facebtnselector3);
				selectedFace = getResources().getDrawable(R.drawable.face_icon_3);				
				break;
			case 4:
				faceBtn.setBackgroundResource(R.drawable.facebtnselector4);
				selectedFace = getResources().getDrawable(R.drawable.face_icon_4);		
			break;
			case 5:
				faceBtn.setBackgroundResource(R.drawable.facebtnselector5);
				selectedFace = getResources().getDrawable(R.drawable.face_icon_5);		
			break;
			case 6:
				faceBtn.setBackgroundResource(R.drawable.facebtnselector6);
				selectedFace = getResources().getDrawable(R.drawable.face_icon_6);		
			break;
			case 7:
				faceBtn.setBackgroundResource(R.drawable.facebtnselector7);
				selectedFace = getResources().getDrawable(R.drawable.face_icon_7);		
			break;
			case 8:
				faceBtn.setBackgroundResource(R.drawable.facebtnselector8);
				selectedFace = getResources().getDrawable(R.drawable.face_icon_8);		
			break;
			case 9:
				faceBtn.setBackgroundResource(R.drawable.facebtnselector9);
				selectedFace = getResources().getDrawable(R.drawable.face_icon_9);		
			break;
			
			case 10:
				faceBtn.setBackgroundResource(R.drawable.facebtnselector10);
				selectedFace = getResources().getDrawable(R.drawable.face_icon_10);		
			break;
			
			case 11:
				faceBtn.setBackgroundResource(R.drawable.facebtnselector11);
				selectedFace = getResources().getDrawable(R.drawable.face_icon_11);		
			break;
			
			case 12:
				faceBtn.setBackgroundResource(R.drawable.facebtnselector12);
				selectedFace = getResources().getDrawable(R.drawable.face_icon_12);		
			break;
			
			case 13:
				faceBtn.setBackgroundResource(R.drawable.facebtnselector13);
				selectedFace = getResources().getDrawable(R.drawable.face_icon_13);		
			break;
			
			case 14:
				faceBtn.setBackgroundResource(R.drawable.facebtnselector14);
				selectedFace = getResources().getDrawable(R.drawable.face_icon_14);		
			break;
			
			case 15:
				faceBtn.setBackgroundResource(R.drawable.facebtnselector15);
				selectedFace = getResources().getDrawable(R.drawable.face_icon_15);		
			break;
			
			case 16:
				faceBtn.setBackgroundResource(R.drawable.facebtnselector16);
				selectedFace = getResources().getDrawable(R.drawable.face_icon_16);		
			break;
			
			}
		}
		if(requestCode==REQUEST_GALLERY&&resultCode==RESULT_OK){
			
			// The first child of editLayout shows which composer is up; if it is the collapsed
			// one, the expanded one is opened and the draft saved by setPhoto is put back.
			if(!editLayout.getChildAt(0).equals(editTextOpenLayout)){
				editLayout.removeView(editTextFirstLayout);
				editLayout.addView(editTextOpenLayout);	
				editText2.setFocusable(true);
				editText2.setFocusableInTouchMode(true);
				editText2.setText(pref.getString("edittext", ""));
				editTextOpenFlag=1;
				pictFlag=1;				
				editTextParam.height = displayHeight/20*11;
				if(displayHeight==960){
					editTextParam.height = displayHeight/2*1;
				}	
			}
			
				try {
					Uri uri = data.getData();

					// The picture is decoded bounded by 400x400 through uri2bmp; a null bitmap
					// throws at getWidth and the empty catch leaves the earlier selection in
					// place.
					Bitmap bmp = uri2bmp(this,data.getData(),400,400);
					int w = bmp.getWidth();
					int h = bmp.getHeight();
					float scX = Math.min(700.0f / w, 700.0f/ h);
					Matrix matrix = new Matrix();
					matrix.postScale( scX,scX);
					
					selectedPict.setImageBitmap(null);
					selectedBmp = bmp;
					selectedPict.setImageBitmap(null);
					Cursor c = null;
					// The content query gives the display name shown beside the preview.
					c= getContentResolver().query(uri, null, null, null, null);
					// The display name column of the content query, where it has one, is shown as the
					// file name.
					if(c!=null&&c.moveToFirst()&&c.getColumnIndex(Media.DISPLAY_NAME)>=0){
						String filename = c.getString(c.getColumnIndex(Media.DISPLAY_NAME));
						textPict.setText(filename);
					}
					if(c!=null)
						c.close();
					selectedPict.setImageBitmap(selectedBmp);
					deletePictBtn.setBackgroundResource(R.drawable.red_btn_selector);
					deletePictBtn.setText(getString(R.string.edittext_open_1));
					choicePict = selectedBmp;
				} catch (Exception e) {

				}
			
			
		}
		else if(requestCode==REQUEST_CAMERA&&resultCode==RESULT_OK){

			if(!editLayout.getChildAt(0).equals(editTextOpenLayout)){
				editLayout.removeView(editTextFirstLayout);
				editTextParam.height = displayHeight/2;
				editLayout.addView(editTextOpenLayout);	
				editText2.setFocusable(true);
				editText2.setFocusableInTouchMode(true);
				editText2.setEnabled(true);
				editText2.setText(pref.getString("edittext", ""));
				editTextOpenFlag=1;
				pictFlag=1;				
				editTextParam.height = displayHeight/20*11;
				if(displayHeight==960){
					editTextParam.height = displayHeight/2*1;
				}	
			}
				try {
					selectedPict.setImageBitmap(null);
					// The camera wrote its photo into mImageUri; if that can't be decoded, the
					// small bitmap in the "data" extra is used.
					Bitmap bmp = uri2bmp(this,mImageUri,400,400);

					if(bmp==null){
						bmp = (Bitmap) data.getExtras().get("data");
					}
					int w = bmp.getWidth();
					int h = bmp.getHeight();
					float scX = Math.min(700.0f / w, 700.0f/ h);
					Matrix matrix = new Matrix();
					matrix.postScale( scX,scX);


					selectedBmp =bmp;
					selectedPict.setImageBitmap(selectedBmp);
				
						choicePict = selectedBmp;
						
						deletePictBtn.setBackgroundResource(R.drawable.red_btn_selector);
						deletePictBtn.setText(getString(R.string.edittext_open_1));
						
				} catch (Exception e) {

				}
			
			
		}
		else if (requestCode==2&&resultCode==RESULT_OK){
			// Request 2 comes back from showImage or setting2; a "YES_ALL_FINISH" reply is passed
			// on to this screen's caller and this screen closes.
			Bundle extras = data.getExtras();
			if(extras!=null){
				String text = extras.getString("IS_ALL_FINISH");
				if("YES_ALL_FINISH".equals(text)){
					Intent intent = new Intent();
					intent.putExtra("IS_ALL_FINISH", "YES_ALL_FINISH");
					setResult(RESULT_OK,intent);
					finish();
				}
			}
		}
	}	
	
	private void setPhoto() {
			// Item 0 opens the gallery and item 1 the camera.
			String[] str_items = {
				      getString(R.string.Talk_3),
				      getString(R.string.Talk_2)
				  };
			//ダイアログを作成して表示
			 new AlertDialog.Builder(this)
			   .setIcon(android.R.drawable.ic_menu_more)
			   .setItems(str_items, new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which) {
			    	  if(which==0){
			    		  Intent intent = new Intent();
							intent.setType("image/*");								
							// The draft is saved to "edittext" because the result handler writes
							// it back into editText2 when it reopens the composer.
							SharedPreferences.Editor editor  = pref.edit();
							editor.putString("edittext", editText2.getText().toString());
							editor.commit();
							intent.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intent, REQUEST_GALLERY);
			    	  }
			    	  else{
			    		  // The new MediaStore row is titled with the current time in milliseconds
			    		  // and passed as EXTRA_OUTPUT, so the camera writes the full-size photo
			    		  // there.
			    		  String filename = System.currentTimeMillis() + ".jpg";
							ContentValues values = new ContentValues();
							values.put(Media.TITLE, filename);
							values.put(Media.MIME_TYPE, "image/jpeg");
							mImageUri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
							Intent intent = new Intent();
							SharedPreferences.Editor editor  = pref.edit();
							editor.putString("edittext", editText2.getText().toString());
							editor.commit();
							intent.putExtra("text", editText2.getText().toString());						
							intent.setAction(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
							startActivityForResult(intent, REQUEST_CAMERA);
			    	  }
			      }
			   }).show();
			
	}
	
	/**
	 * Decodes in two passes: the first reads only the size, and the second decodes with a sample
	 * size from it. For 1600x1200 and a 400 bound, sw = 5, sh = 4 and s = 5; a 300x300 image gives
	 * s = 1. Any exception makes it return null.
	 */
	public static Bitmap uri2bmp(final Context context, final Uri uri, final int maxW, final int maxH) {
	    InputStream in = null;
	    Bitmap bitmap  = null;
	    
	    try {
	        // Check image size.
	        BitmapFactory.Options op = new BitmapFactory.Options();
	        op.inJustDecodeBounds = true;
	        in = context.getContentResolver().openInputStream(uri);
	        BitmapFactory.decodeStream(in, null, op);
	        in.close();
	        int sw = op.outWidth / maxW + 1;
	        int sh = op.outHeight / maxH + 1;
	        int s = Math.max(sw, sh); 
	        
	        // Scaling.
	        op = new BitmapFactory.Options();
	        op.inJustDecodeBounds = false;
	        op.inSampleSize = s;
	        op.inPurgeable  = true;
	        
	        in = context.getContentResolver().openInputStream(uri);
	        in.toString();
	        bitmap = BitmapFactory.decodeStream(in, null, op);
	        in.close();
	    } catch (Exception e) {
	        if (in != null) {
	            try { in.close(); } catch (Exception err1) {}
	        }
	        bitmap = null;
	    }
	    return bitmap; 
	}
	
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
		// The soft keyboard follows editText2's focus, shown on gaining it and hidden on losing
		// it.
		if(v==editText2&&hasFocus){
			imm.showSoftInput(editText2, 0);
		}
		else if(v==editText2&&!hasFocus){
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back with the composer open collapses it and resets face and picture but keeps the typed
		// text. Otherwise an intent extra "d" of 0, or no extra at all, asks for confirmation
		// before finishing, and any other value finishes at once. The back key is consumed and
		// other keys return false.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(editTextOpenFlag==1&&flipperFlag==0){
				editText2.setFocusable(false);
				editLayout.removeView(editTextOpenLayout);
				editTextParam.height = displayHeight/11;

				if(displayHeight==960){
					editTextParam.height = displayHeight/12;
				}
				editLayout.addView(editTextFirstLayout);				
				
				faceBtn.setBackgroundResource(R.drawable.facebtnselector1);
				selectedFace = getResources().getDrawable(R.drawable.face_icon_1);
				selectedPict.setImageBitmap(null);			
				textPict.setText("");
				faceFlag=1;
				selectedBmp = null;
				editTextOpenFlag=0;
				pictFlag=0;
			}else{
				if(getIntent().getIntExtra("d", 0)==0){

					new AlertDialog.Builder(this)


					//タイトルを設定
					.setTitle("Cydalin")

					//表示する文章を設定
					.setMessage(getString(R.string.Menu_3))

					//OKボタンと小ボタンを設置
					.setPositiveButton(getString(R.string.Menu_6), new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Talk.this.finish();

						}
					})
					.setNegativeButton(getString(R.string.Setting_withdraw_2), new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					})

					// 表示します
					.create()
					.show();
				}else{
					finish();
				}
			}		
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() { 
		// Same collapse-or-leave choice as the back branch of onKeyDown.
		if(editTextOpenFlag==1&&flipperFlag==0){
			editText2.setFocusable(false);
			editLayout.removeView(editTextOpenLayout);
			editTextParam.height = displayHeight/11;

			if(displayHeight==960){
				editTextParam.height = displayHeight/12;
			}
			editLayout.addView(editTextFirstLayout);				
			
			faceBtn.setBackgroundResource(R.drawable.facebtnselector1);
			selectedFace = getResources().getDrawable(R.drawable.face_icon_1);
			selectedPict.setImageBitmap(null);			
			textPict.setText("");
			faceFlag=1;
			selectedBmp = null;
			editTextOpenFlag=0;
			pictFlag=0;
		}else{
			if(getIntent().getIntExtra("d", 0)==0){

				new AlertDialog.Builder(this)


				//タイトルを設定
				.setTitle("Cydalin")

				//表示する文章を設定
				.setMessage(getString(R.string.Menu_3))

				//OKボタンと小ボタンを設置
				.setPositiveButton(getString(R.string.Menu_6), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Talk.this.finish();

					}
				})
				.setNegativeButton(getString(R.string.Setting_withdraw_2), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})

				// 表示します
				.create()
				.show();
			}else{
				finish();
			}
		}		
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		super.onPrepareOptionsMenu(menu);
		// The menu is rebuilt each time it opens; id 0 refreshes and id 1 opens settings, and both
		// show only while flipperFlag is 0.
		menu.clear();
		if(flipperFlag==0){

			menu.add(0, 0, 0, getString(R.string.Menu_4)).setIcon(android.R.drawable.ic_menu_rotate);
			menu.add(0, 1, 0, getString(R.string.setting_1)).setIcon(android.R.drawable.ic_menu_manage);
		}
		

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// The old timer is cancelled before updateList so only the new one polls, with its
			// first tick 5 s later.
			mTimer.cancel();
			updateList(5000,1);
			break;
		case 1:
			Intent intent1 = new Intent(Talk.this,setting2.class);
			// Settings uses request code 2, so a finish-all reply from it closes this screen too.
			startActivityForResult(intent1,2);
			break;
		}
		return true;
	}	

	private void setChat(){
		// Each full reload puts a new adapter over the current chatlist instead of reusing the old
		// one.
		adapter = new chatAdapter(
				getApplicationContext(),			
				chatlist);

		adapter.notifyDataSetChanged();
		chatList.setAdapter(adapter);		
		chatList.invalidate();
		chatList.setDividerHeight(0);
	}



	/**
	 * Shows a themed dialog with the given text; OK dismisses it first and then calls the listener
	 * with which 0.
	 */
	public static void showDialog(Context context,String text,DialogInterface.OnClickListener listener){
		final Dialog dialog = new Dialog(context,R.style.Theme_CustomDialog);
		dialog.setContentView(R.layout.customdialog);

		TextView textView = (TextView)dialog.findViewById(R.id.text);
		textView.setText(text);

		Button btnOK = (Button)dialog.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				dialog.dismiss();
				listener.onClick(dialog, 0);
			}});
		dialog.show();
	}

	/**
	 * Dismisses whichever dialog it is given.
	 */
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
