package activity.anniversary;

import activity.spot.checkinedDetail;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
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
import app.Rennomex.network.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.dorvalio.app.cydalin.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the check-in spots for the date passed in the "date" extra, and opens checkinedDetail for
 * a tapped row.
 */
public class anniversary4 extends BaseActivity {
	
	//session
	SharedPreferences pref;
	List<spotStatus> spotlist;
	spotAdapter adapter;
	ListView listView;
	
	Handler imgHandler;
	
	TextView header;
	String date;
	
	double[] lat;
	double[] lng;
	int[] chkid;
	double X;
	double Y;
	
	String[] titles;
	String[] dates;
	
	String[] lats;
	String[] lngs;

	String[] details;
	String[] chkpic;
	String[] chkpicbig;
	int max;
	
	Bitmap[] bmp;
	
	Bitmap loadbmp;

	
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.anniversary_spot);
		
		pref = this.getSharedPreferences("Cydalin", MODE_PRIVATE);		
		
		loadbmp = BitmapFactory.decodeResource(getResources(), R.drawable.loading);	

		listView = (ListView)findViewById(R.id.list); 
		header = (TextView)findViewById(R.id.text1);
        
		listView.setOnItemClickListener(new OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(anniversary4.this, checkinedDetail.class);
				
				// The parallel arrays are filled at the same index i as spotlist, so position here
				// picks the matching check-in.
				intent.putExtra("lat", lat[position]);
				intent.putExtra("lng", lng[position]);
				intent.putExtra("title", titles[position]);
				intent.putExtra("date", dates[position]);
				intent.putExtra("detail", details[position]);
				intent.putExtra("chkpic", chkpic[position]);
				intent.putExtra("chkpic_big", chkpicbig[position]);
				
				startActivity(intent);
				
			}
			
		});

        date = getIntent().getStringExtra("date");
        
		header.setText("Spot " + date);
        
        // All parallel arrays share this size and are indexed by the numeric JSON key.
        max = 500;
        
        chkid = new int[max];
        lat = new double[max];
        lng = new double[max];
        titles = new String[max];
        details = new String[max];
        dates = new String[max];
        bmp = new Bitmap[max];
		chkpic = new String[max];
		chkpicbig = new String[max];
        
        imgHandler = new Handler();
        
	}

	/**
	 * Runs on every resume, so the list is fetched and rebuilt each time the screen comes back.
	 * Preference values default to "" when absent. The request runs on its own thread and the
	 * list is built back on the main thread through imgHandler.
	 */
	public void onResume(){
		super.onResume();
		
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("action", "91");
				params.put("token", pref.getString("token", ""));
				params.put("uid", pref.getString("uid", ""));
				params.put("pid", pref.getString("pid", ""));
				params.put("date", date);
				
				String url = "https://api.example/api/index.php/ServiceController/getServiceName";  
				final String str = network.doPost(url, params);
				
				imgHandler.post(new Runnable(){
					public void run() {
						Toast toast = Toast.makeText(anniversary4.this, str, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);

						setCheckInList(str);
					}
				});
			}
		}).start();
		
	}
	
	/**
	 * The response is an object keyed "0", "1", and so on. Parsing stops at the first missing key,
	 * so an empty object gives an empty list. A JSONException stops the loop and skips setChat,
	 * leaving any earlier adapter in place, and shows the network alert.
	 */
	private void setCheckInList(String str) {
		
		//listViewのadapterに向けて文字列を追加
		spotlist = new ArrayList<spotStatus>();
		
		try {
			//取得したjsonファイルのparse
			JSONObject jsonroot = new JSONObject(str);
			int i =0;
			while(jsonroot.has(Integer.toString(i))){
				JSONObject jsoncontent = jsonroot.getJSONObject(Integer.toString(i));				
				
				chkid[i] = Integer.parseInt(jsoncontent.getString("chkid"));
				
				final spotStatus spot = new spotStatus();
				
				spot.setDate(jsoncontent.getString("chktime"));
				spot.setSpotName("<font color=#FF69B4>"+jsoncontent.getString("chktitle") + "</font><font color=#000000>" + getString(R.string.Spot_2)+"</font>");
				
				lat[i] = Double.parseDouble(jsoncontent.getString("chklat"));
				lng[i] = Double.parseDouble(jsoncontent.getString("chklng"));
				titles[i] = jsoncontent.getString("chktitle");
				dates[i] = jsoncontent.getString("chktime");
				details[i] = jsoncontent.getString("chktext");
				chkpic[i] = jsoncontent.getString("chkpic");
				chkpicbig[i] = jsoncontent.getString("chkpic_big");
				
				spot.setSpotComment(jsoncontent.getString("chktext"));
				
				final String url = jsoncontent.getString("chkpic");
				// Rows with an empty chkpic keep no image and start no download.
				if(!url.equals("")){
					//読み込み中の画像を表示し、別スレッドで取得した画像に差し替える
					spot.setSpotImg(loadbmp);
					new Thread(new Runnable() {
						
						public void run() {
							final Bitmap bmp = network.doImage(url);
							// imgHandler was created on the main thread in onCreate, so the swap
							// runs there. It runs only after this method returns; when parsing
							// completed, setChat has already assigned adapter by then. When parsing
							// stopped on the first load there is no adapter to refresh.
							imgHandler.post(new Runnable(){

								public void run() {
									spot.setSpotImg(bmp);
									if(adapter == null)
										return;
									adapter.notifyDataSetChanged();
									listView.invalidate();
								}
								
								
							});
							
						}
					}).start();
				}
				
				spotlist.add(spot);
				
				i++;
			}
			setChat();
		} catch (JSONException e) {
			e.printStackTrace();
			network.showNetworkAlert(this);
		}
		
	}

	private void setChat(){
        adapter = new spotAdapter(getApplicationContext(), spotlist);
		
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);
	}

}
