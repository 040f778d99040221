/*
 * Shows the talk messages recorded for one date, with the date taken from the launching intent.
 * Each onResume posts a request on a background thread. The reply goes back to the main thread
 * through imgHandler, and setList turns it into chatStatus rows for a chatAdapter. A message with
 * a picture first shows the loading bitmap while its own thread downloads the image, then swaps it
 * in and refreshes the adapter. Tapping a row that has a large-image URL opens showImage with that
 * URL.
 */
package activity.anniversary;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.Cydalin.BaseActivity;
import app.Cydalin.showImage;
import app.Rennomex.network.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.dorvalio.app.cydalin.R;

import org.json.JSONException;
import org.json.JSONObject;

public class anniversary5 extends BaseActivity {
		
		//session
		SharedPreferences pref;
		/**
		 * Replaced with a new list at the start of every setList call. The click listener indexes
		 * it by row position.
		 */
		List<chatStatus> chatlist;
		
		ListView listView;
		/**
		 * Stays null until the first setChat call. The image callbacks check for that before
		 * notifying it.
		 */
		chatAdapter adapter;
		
		TextView header;
		String date;
		
		/**
		 * Created in onCreate on the main thread, so every runnable posted to it runs there and
		 * may touch views.
		 */
		Handler imgHandler;
		
		/**
		 * Placeholder decoded once in onCreate and shared by every message whose picture is still
		 * downloading.
		 */
		Bitmap loadbmp;
		
		@Override  
		protected void onCreate(Bundle savedInstanceState) {  
			super.onCreate(savedInstanceState);  
			
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			// Must run before setContentView, which Android requires for window features.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			setContentView(R.layout.anniversary_talk);

			pref = this.getSharedPreferences("Cydalin", MODE_PRIVATE);	
			
			listView = (ListView)findViewById(R.id.list); 

			listView.setSelector(R.color.clear);
			
			listView.setOnItemClickListener(new OnItemClickListener(){

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Rows whose large-image URL is empty ignore taps. That URL comes from
					// "msgpic_big", not the thumbnail URL.
					if (!chatlist.get(position).getImgUrl().equals("")){
						Log.d("imgUrl", chatlist.get(position).getImgUrl());
						
						Intent intent = new Intent(anniversary5.this, showImage.class);
						// The viewer receives the large-image URL under the key "id".
						intent.putExtra("id", chatlist.get(position).getImgUrl());
						anniversary5.this.startActivityForResult(intent, 2);
					}
				}
			});
			
			
			header = (TextView)findViewById(R.id.text1);
			
			imgHandler = new Handler();
			
			// When the intent has no "date" extra this is null, the header reads "Talk null" and
			// the request sends a null date.
			date = getIntent().getStringExtra("date");
			
			header.setText("Talk " + date);
			
			
			loadbmp = BitmapFactory.decodeResource(getResources(), R.drawable.loading);
		}
		
		/**
		 * Refetched on every resume. "lastid" is sent empty and preference values default to "".
		 * The request runs on its own thread and the list is built back on the main thread
		 * through imgHandler.
		 */
		public void onResume(){
			super.onResume();
			
			new Thread(new Runnable() {
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("action", "81");
					params.put("token", pref.getString("token", ""));
					params.put("uid", pref.getString("uid", ""));
					params.put("pid", pref.getString("pid", ""));
					params.put("date", date);
					params.put("lastid", "");

					String url = "https://api.example/api/index.php/ServiceController/getServiceName";  
					// doPost runs on this background thread, so the main thread is not blocked
					// while waiting for the reply.
					final String str = network.doPost(url, params);
					
					imgHandler.post(new Runnable(){
						public void run() {
							Toast toast = Toast.makeText(anniversary5.this, str, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);

							setList(str);
						}
					});
				}
			}).start();
			
		}
		
		/**
		 * Messages arrive under keys "0", "1", and so on, and the loop stops at the first missing
		 * key. A JSONException drops the remaining entries, skips setChat and shows the network
		 * alert.
		 */
		private void setList(String str) {
			
			//listViewのadapterに向けて文字列を追加
			chatlist = new ArrayList<chatStatus>();
			
			try {
				//取得したjsonファイルのparse
				JSONObject jsonroot = new JSONObject(str);
				int i =0;
				while(jsonroot.has(Integer.toString(i))){
					JSONObject jsoncontent = jsonroot.getJSONObject(Integer.toString(i));
					

					final chatStatus chat = new chatStatus();
					
					chat.setChatDate(jsoncontent.getString("msgtime"));
					chat.setChatDetail(jsoncontent.getString("msgtext"));
					// The "face" string is turned into a drawable by setChatFace. A number outside
					// 1 to 16 gives a null face.
					chat.setChatFace(setChatFace(jsoncontent.getString("face")));
					
					// Two URLs are kept per message: "msgpic" is downloaded for the row thumbnail,
					// and "msgpic_big" is stored for the full-size viewer.
					final String url = jsoncontent.getString("msgpic");
					chat.setImgUrl(jsoncontent.getString("msgpic_big"));
					
					// An empty thumbnail URL leaves the row without a picture and starts no
					// download thread.
					if(!url.equals("")){
						//読み込み中の画像を表示し、別スレッドで取得した画像に差し替える
						chat.setChatImg(loadbmp);
						new Thread(new Runnable() {
							
							public void run() {
								// Each message with a picture gets its own download thread, so a
								// reply with 20 pictures starts 20 threads.
								final Bitmap bmp = network.doImage(url);
								// Runs on the main thread after setList returns, when adapter has
								// been set unless parsing stopped on the first load. The adapter is
								// notified and the list redrawn, keeping its scroll position.
								imgHandler.post(new Runnable(){

									public void run() {
										chat.setChatImg(bmp);
										if(adapter == null)
											return;
										adapter.notifyDataSetChanged();
										listView.invalidate();
									}
									
									
								});
								
							}
						}).start();
					}
					
					//発言者ごとに仕分け
					if(jsoncontent.getString("form").equals("0")){
						chat.setChatWho(0);
					}else{
						chat.setChatWho(1);
					}
					
					chatlist.add(chat);
					i++;
				}
				// Reached only once every consecutive key has been parsed, so the adapter is
				// replaced only by a complete list.
				setChat();
			} catch (JSONException e) {
				e.printStackTrace();
				network.showNetworkAlert(this);
			}
		}
		
		/**
		 * Builds a fresh adapter over the current chatlist on every call, replacing the one from
		 * the previous resume.
		 */
		private void setChat(){
            adapter = new chatAdapter(getApplicationContext(), chatlist);
			
			listView.setAdapter(adapter);
			listView.setDividerHeight(0);
		}
		
		/**
		 * Maps face numbers 1 to 16 to face_icon_1 through face_icon_16. For example, "3" gives
		 * face_icon_3, while "0" or "17" fall through the switch and return null.
		 */
		private Drawable setChatFace(String id){
			Drawable d = null;
			int face = Integer.parseInt(id);
			switch(face){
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
				d = getResources().getDrawable(R.drawable.face_icon_12);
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
	}
