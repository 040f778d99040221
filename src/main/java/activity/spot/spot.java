/*
 * Shows the user's check-ins as a list and keeps it current. onCreate sets an empty adapter, then
 * setFirstList fetches the newest max entries on a worker thread and fills the shared list on the
 * main thread. Between onResume and onPause, a timer asks for the same page every 5 seconds, and
 * setCheckInList puts entries whose chkid is above the spotId baseline at the top. The footer
 * button raises max by 10, and loadMoreList appends the entries past the ones already shown. An
 * entry with a picture shows a loading bitmap until its own download thread replaces it; tapping a
 * row opens its detail screen.
 */
package activity.spot;

import activity.anniversary.spotStatus;
import activity.setting.setting2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import app.Rennomex.network.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.dorvalio.app.cydalin.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief チェックイン　リスト
 */



public class spot extends MapBaseActivity  implements View.OnClickListener{

	/**
	 * The image, poll and paging callbacks notify whichever adapter this field holds when they
	 * run. Every adapter made here wraps the same list.
	 */
	spotAdapter adapter;

	LayoutInflater inflater;
	ListView checkin_list;
	LinearLayout moreView;
	
	/**
	 * Each Handler here is created on the main thread (in onCreate, in updateList called from
	 * onResume or the menu, or in loadMoreList called from a click). Runnables that worker and
	 * timer threads post to them therefore run on the main thread, where the list and adapter are
	 * changed.
	 */
	Handler mHandler;
	Handler mHandler2;
	Handler mHandler3;
	Handler guiThreadHandler;
	Handler imgHandler;
	/**
	 * A new Timer is made by each updateList call, because a cancelled Timer cannot be scheduled
	 * again. It is cancelled in onPause, on an empty poll response, on a malformed poll or page,
	 * and before a menu refresh.
	 */
	Timer mTimer;
	Button checkinBtn;
	Button moreBtn;
	/**
	 * Number of entries asked for in every request. It starts at 10 and grows by 10 per tap on the
	 * footer button, so later polls also ask for the larger page.
	 */
	int max;
	
	/**
	 * Polling baseline: the chkid of the newest entry already in the list, 0 before any response.
	 * A poll adds only entries whose chkid is higher.
	 */
	int spotId;
	/**
	 * chkid of entry "0" in the last parsed response, handed to the check-in screen; 0 until a
	 * response arrives.
	 */
	int spotIdNew;
	
	SharedPreferences pref;

	/**
	 * The list behind every adapter, newest entry at index 0. Only code running on the main thread
	 * changes it.
	 */
	List<spotStatus> list;

	/**
	 * Placeholder for each entry whose picture is still downloading. It is decoded once and shared
	 * by all those entries.
	 */
	Bitmap loadbmp;
	
	/**
	 * The adapter is set here over the still empty list, so the list shows only the footer until
	 * the first response arrives, and polling and "more" have an adapter even when that first
	 * request fails. setFirstList sets a new one over the same list once the response arrives.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView below, because the platform rejects feature requests
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		guiThreadHandler = new Handler();
		
		// Supplies the token and uid sent with every request, and the server address used by the
		// first load and by paging.
		pref = getSharedPreferences("Cydalin",MODE_PRIVATE);
		setContentView(R.layout.spot);
		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		
		checkinBtn = (Button)findViewById(R.id.chekinBtn);
		checkinBtn.setOnClickListener(this);
		
		checkin_list = (ListView)findViewById(R.id.checkin_list);
		// The footer holding the "more" button is added before any adapter is set, as older
		// ListView versions require.
		moreView = (LinearLayout)inflater.inflate(R.layout.morebtn2, null);
		
		moreBtn = (Button)moreView.findViewById(R.id.moreBtn);
		moreBtn.setGravity(Gravity.CENTER);
		moreBtn.setText(R.string.Spot_1);
		moreBtn.setBackgroundResource(R.drawable.more_btn_selector);
		
		moreBtn.setOnClickListener(this);
		
		checkin_list.addFooterView(moreView);
		checkin_list.setSelector(R.color.clear);
		
		loadbmp = BitmapFactory.decodeResource( getResources() ,  R.drawable.loading);
		
		// Rows map one-to-one onto list positions because the list has no header view; the footer
		// comes after the last row.
		checkin_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			

			@Override
		    public void onItemClick(
		    	AdapterView<?> parent, View view, int position, long id) {
		    	

				Intent intent = new Intent(spot.this,checkinedDetail.class);
				intent.putExtra("lat", list.get(position).getlat());
				intent.putExtra("lng", list.get(position).getlng());
				intent.putExtra("title", list.get(position).getSpotTitle());
				intent.putExtra("date", list.get(position).getDate());
				intent.putExtra("detail", list.get(position).getSpotComment());

				// The picture extras are added only when the entry carries a picture URL.
				if(list.get(position).getSpotUrl() != null){
					intent.putExtra("chkpic", list.get(position).getSpotUrl());				
					intent.putExtra("chkpic_big", list.get(position).getSpotBigUrl());				
				}
		    	startActivityForResult(intent, 1);
		    	
		    }
		 
		
		});
		
		imgHandler = new Handler();
		// spotId 0 means no baseline yet, and max 10 is the size of the first page.
		spotId = 0;
		max=10;

		
		list = new ArrayList<spotStatus>();
		adapter = new spotAdapter(getApplicationContext(), list);
		checkin_list.setAdapter(adapter);
		mHandler2 = new Handler();
		
		setFirstList();
		
		
	}
	
	
	
	
	/**
	 * Fetches the first page on a worker thread and builds the rows on the main thread through
	 * mHandler2. An empty string from network.doPost is treated as a network failure and only
	 * shows the alert. Entries are read as keys "0", "1", … until a key is missing, so a response
	 * with keys "0" to "9" adds ten rows in server order.
	 */
	private void setFirstList() {
		
		
		new Thread(new Runnable() {
			
			public void run() {
				
				final HashMap<String, String> params = new HashMap<String, String>();
				// The first load, polling and paging send the same request: chkid empty and mod 0,
				// with only max changing between calls.
				params.put("action","9");	
				params.put("token",pref.getString("token", ""));	
				params.put("chkid","");	
				params.put("uid",pref.getString("uid", ""));	
				params.put("max",Integer.toString(max));	
				params.put("mod","0");	
				
				// The server address comes from preferences, with a built-in default.
				String url = pref.getString("url", "https://app-service.example/api/index.php/ServiceController/getServiceName");
					
				final String json = network.doPost(url, params);
				
				if (json.equals("")) {
					mHandler2.post(new Runnable() {
				    	public void run() {
							network.showNetworkAlert(spot.this);

				    	}
				  	});
				
				}else{
					
					mHandler2.post(new Runnable() {
				    	public void run() {
							
							try {

								int i = 0;
								//JSON取得
								JSONObject jsonroot = new JSONObject(json);
								
								// A response without entry "0" throws here. The catch skips every
								// row, and the empty list is still shown.
								JSONObject newest = jsonroot.getJSONObject("0");
								spotIdNew = Integer.parseInt(newest.getString("chkid"));
								// The newest entry sets the polling baseline, so the first poll
								// adds only check-ins made after this page.
								spotId = spotIdNew;
							
								while(jsonroot.has(Integer.toString(i))){
								
									JSONObject jsoncontent = jsonroot.getJSONObject(Integer.toString(i));
									spotStatus spot = new spotStatus();
									// A final copy is needed so the download Runnable can refer to
									// the entry it has to update.
									final spotStatus spot1 = spot;
									
									
									spot.setDate(jsoncontent.getString("chktime"));
									// The display name is HTML font markup: the title in one color
									// followed by the localized suffix string in black.
									spot.setSpotName("<font color=#FF69B4>"+ jsoncontent.getString("chktitle") +"</font><font color=#000000>"+getString(R.string.Spot_2)+"</font>");
					
									spot.setSpotComment(jsoncontent.getString("chktext"));
									spot.setSpotTitle(jsoncontent.getString("chktitle"));
									
									spot.setSpotUrl(jsoncontent.getString("chkpic"));
									spot.setSpotBigUrl(jsoncontent.getString("chkpic_big"));
									
									final String url = jsoncontent.getString("chkpic");
									
									
									// An entry with an empty chkpic gets no placeholder and no
									// download.
									if(!url.equals("")){
										
										spot.setSpotImg(loadbmp);
										
										// One thread is started per picture. The bitmap is applied
										// on the main thread through imgHandler, which then
										// refreshes the adapter current at that time.
										new Thread(new Runnable() {
											
											public void run() {
												
												 final Bitmap bmp = network.doImage(url);
												 
												 imgHandler.post(new Runnable() {
											          public void run() {
											        	  
														spot1.setSpotImg(bmp);
														adapter.notifyDataSetChanged();

														checkin_list.invalidate();

											          }
											        });
											}
										}).start();								
									}

									// Coordinates arrive as strings and are parsed to doubles for
									// the detail screen.
									spot.setlat(Double.parseDouble(jsoncontent.getString("chklat")));
									spot.setlng(Double.parseDouble(jsoncontent.getString("chklng")));
									list.add(spot);
									
									i++;									
								}
								
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							// This also runs after the catch, so if parsing fails partway the rows
							// added before the failure are still shown.
							adapter = new spotAdapter(getApplicationContext(), list);
							checkin_list.setAdapter(adapter);
							checkin_list.setDividerHeight(0);
							
				    	}
				  	});
				}
			
			}
		}).start();
	}


	
	
	/**
	 * Polling starts on every resume and stops in onPause, so it runs only while this screen is in
	 * the foreground.
	 */
	public void onResume(){
		super.onResume();
		updateList();
		
	}
	
	/**
	 * Schedules a daemon Timer whose first run comes 5 s after the call and then every 5 s. Each
	 * run sends the request on the timer thread and hands the response to setCheckInList on the
	 * main thread.
	 */
	private void updateList() {
		
		// Created here because updateList is called on the main thread, from onResume or the menu.
		mHandler = new Handler();
		mTimer = new Timer(true);
		mTimer.schedule(new TimerTask(){
			@Override
			public void run() {
				final HashMap<String, String> params = new HashMap<String, String>();
				params.put("action","9");	
				params.put("token",pref.getString("token", ""));	
				params.put("chkid","");	
				params.put("uid",pref.getString("uid", ""));	
				params.put("max",Integer.toString(max));	
				params.put("mod","0");	
				
				final String url = "https://app-service.example/api/index.php/ServiceController/getServiceName";
				final String json = network.doPost(url, params);	
				
				
				 // An empty response cancels the timer, so polling stays stopped until the next
				 // onResume or a refresh from the menu.
				 if (json.equals("")) {
					 mTimer.cancel();
					 mHandler.post(new Runnable() {
					    	public void run() {
					    		network.showNetworkAlert(spot.this);	
						    	}
					  	});
					 
				 }
				 
				 imgHandler.post(new Runnable() {
				    	public void run() {
				    		
							setCheckInList(json);	

				    	}
				  	});
			}			
		}, 5000, 5000);	
		
	}
	
	
	/**
	 * The server returns the newest max entries. Parsing starts at the index list.size(), past the
	 * rows already shown (rows that polling put on top included), so only the new page is
	 * appended. For example, with 20 rows shown and max = 30 entries "20" to "29" are added.
	 */
	private  void loadMoreList() {
		
		// Created on the main thread, because loadMoreList is called only from onClick.
		mHandler3 = new Handler();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final HashMap<String, String> params = new HashMap<String, String>();
				params.put("action","9");	
				params.put("token",pref.getString("token", ""));	
				params.put("chkid","");	
				params.put("uid",pref.getString("uid", ""));	
				params.put("max",Integer.toString(max));	
				params.put("mod","0");	
				
				String url = pref.getString("url", "https://app-service.example/api/index.php/ServiceController/getServiceName");
					
				final String json = network.doPost(url, params);
				
				

				mHandler3.post(new Runnable() {
					
			    	public void run() {
						try {
							// Starts past the rows already shown, so an entry shown at the top
							// after a poll is not added a second time.
							int i = list.size();
							//JSON取得
							JSONObject jsonroot = new JSONObject(json);

							// An empty result set has no entry "0" and adds nothing.
							if (!jsonroot.has("0"))
								return;
							JSONObject newest = jsonroot.getJSONObject("0");
							// This updates the id handed to the check-in screen. The polling
							// baseline spotId is left unchanged, unless no row is shown yet: then
							// this page starts at the newest check-in.
							spotIdNew = Integer.parseInt(newest.getString("chkid"));
							if (list.isEmpty())
								spotId = spotIdNew;
							
							while(jsonroot.has(Integer.toString(i))){
							
								JSONObject jsoncontent = jsonroot.getJSONObject(Integer.toString(i));
								spotStatus spot = new spotStatus();
								final spotStatus spot1 = spot;
								
								spot.setDate(jsoncontent.getString("chktime"));
								spot.setSpotName("<font color=#FF69B4>"+ jsoncontent.getString("chktitle") +"</font><font color=#000000>"+getString(R.string.Spot_2)+"</font>");
				
								spot.setSpotComment(jsoncontent.getString("chktext"));
								spot.setSpotTitle(jsoncontent.getString("chktitle"));
								
								spot.setSpotUrl(jsoncontent.getString("chkpic"));
								spot.setSpotBigUrl(jsoncontent.getString("chkpic_big"));
								
								// The picture download below works as in setFirstList.
								final String url = jsoncontent.getString("chkpic");
								
								if(!url.equals("")){
									
									spot.setSpotImg(loadbmp);
									
									new Thread(new Runnable() {
										
										public void run() {
											
											 final Bitmap bmp = network.doImage(url);
											 
											 imgHandler.post(new Runnable() {
										          public void run() {
										        	  
													spot1.setSpotImg(bmp);
													adapter.notifyDataSetChanged();

													checkin_list.invalidate();

										          }
										        });
										}
									}).start();								
								}
								
								spot.setlat(Double.parseDouble(jsoncontent.getString("chklat")));
								spot.setlng(Double.parseDouble(jsoncontent.getString("chklng")));
								list.add(spot);
								
								i++;									
							}
							// The adapter is refreshed once, after the whole page has been
							// appended.
							adapter.notifyDataSetChanged();
							checkin_list.invalidate();
							
						} catch (JSONException e) {
							e.printStackTrace();
							// A failed or malformed page also stops the polling timer, as a failed
							// poll does, and shows the alert; the next tap asks for the page again.
							mTimer.cancel();
							max -= 10;
							network.showNetworkAlert(spot.this);
						}
						
						
			    	}
			  	});			
				
			}
		}).start();		
	}
	
	
	
	
	/**
	 * Stops polling while the screen is hidden; onResume starts a new timer.
	 */
	protected void onPause() {

		super.onPause();
		mTimer.cancel();
	}
	
	
	/**
	 * Runs on the main thread for each poll response. Entries are read from "0" onward while their
	 * chkid is above spotId, and each is inserted at its own index. For example, with spotId 40
	 * and response chkids 43, 42, 40, 39, entry 43 goes to index 0 and 42 to index 1, the loop
	 * stops at 40, and spotId becomes 43.
	 */
	private void setCheckInList(String json) {
		
			
		try {
			int i = 0;
			//JSON取得
			JSONObject jsonroot = new JSONObject(json);

			// An empty result set has no entry "0" and nothing new; polling goes on.
			if (!jsonroot.has("0"))
				return;
			JSONObject newest = jsonroot.getJSONObject("0");
			spotIdNew = Integer.parseInt(newest.getString("chkid"));
			Toast toast = Toast.makeText(this, json, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			// Every check-in newer than the baseline is prepended, newest first
			while(jsonroot.has(Integer.toString(i)) && Integer.parseInt(jsonroot.getJSONObject(Integer.toString(i)).getString("chkid")) > spotId){
			
					JSONObject jsoncontent = jsonroot.getJSONObject(Integer.toString(i));
					spotStatus spot = new spotStatus();
					
					final spotStatus spot1 = spot;
					
					spot.setDate(jsoncontent.getString("chktime"));
					spot.setSpotName("<font color=#FF69B4>"+ jsoncontent.getString("chktitle") +"</font><font color=#000000>"+getString(R.string.Spot_2)+"</font>");
	
					spot.setSpotTitle(jsoncontent.getString("chktitle"));
					
					spot.setSpotComment(jsoncontent.getString("chktext"));
					
					spot.setSpotUrl(jsoncontent.getString("chkpic"));
					spot.setSpotBigUrl(jsoncontent.getString("chkpic_big"));
					
					final String url = jsoncontent.getString("chkpic");
					
					
					if(!url.equals("")){
						
						spot.setSpotImg(loadbmp);
						
						new Thread(new Runnable() {
							
							public void run() {
								
								 final Bitmap bmp = network.doImage(url);
								 
								 imgHandler.post(new Runnable() {
							          public void run() {
							        	  
										spot1.setSpotImg(bmp);
										adapter.notifyDataSetChanged();

										checkin_list.invalidate();

							          }
							        });
							}
						}).start();								
					}

					spot.setlat(Double.parseDouble(jsoncontent.getString("chklat")));
					spot.setlng(Double.parseDouble(jsoncontent.getString("chklng")));
					// Index i keeps the newest check-in at the top.
					list.add(i,spot);
					
					i++;									
				
			}

			// The baseline moves to the newest chkid only after the loop, so every comparison
			// above uses the old value.
			spotId = spotIdNew;		
			adapter.notifyDataSetChanged();
			checkin_list.invalidate();
			
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed poll response stops polling until the menu refresh or the next onResume.
			mTimer.cancel();

		}
		
	}


	public void onClick(View v) {
		
		// The check-in screen gets spotIdNew, the chkid of entry "0" in the last parsed response,
		// or 0 before any response.
		if(v == checkinBtn){
			
			Intent intent = new Intent(spot.this,spot2.class);
			intent.putExtra("id", spotIdNew);
			
			startActivity(intent);
			
		}else if(v == moreBtn){
			
			
			
			// The limit is raised before loading, because the request size comes from max.
			max += 10;
			loadMoreList();
		}
	
	}
	

	// Menuが最初に呼ばれる時に呼ばれる
	public boolean onCreateOptionsMenu(Menu menu) {
	    // The item ids 0 and 1 are the cases handled in onOptionsItemSelected.
	    menu.add(0, 0, 0,getString(R.string.Menu_4)).setIcon(android.R.drawable.ic_menu_rotate); 
	    menu.add(0, 1, 0,getString(R.string.setting_1)).setIcon(android.R.drawable.ic_menu_manage);
	    return( super.onCreateOptionsMenu(menu) ); 	
	}
	
	// Menuが選択された時、呼ばれる
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch( item.getItemId() ){
	        case 0:
	        	// The running timer is cancelled before a new one is made, so a refresh never
	        	// leaves two timers polling.
	        	mTimer.cancel();
	        	updateList();
	            break;
	        case 1:
	        	Intent intent = new Intent(spot.this,setting2.class);
		    	startActivityForResult(intent, 1);
	        	break;
	        }
	    return true;
	}
	
	
	/**
	 * The back key opens a confirmation dialog. Confirming sets RESULT_OK with the extra
	 * IS_ALL_FINISH and finishes, and the negative button only closes the dialog. The method
	 * returns false for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			new AlertDialog.Builder(this)
			.setTitle("Cydalin")
			.setMessage(getString(R.string.Menu_3))
				.setPositiveButton(getString(R.string.Menu_6), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.putExtra("IS_ALL_FINISH", "YES_ALL_FINISH");
						setResult(RESULT_OK, intent);
						finish();
					}
			})
			
		  	.setNegativeButton(getString(R.string.Setting_withdraw_2), new DialogInterface.OnClickListener() {
		  		public void onClick(DialogInterface dialog, int which) {	    			
		  			
		  		}
		     })
		     .create()
		     .show();
		}	
	return false;
	
	}
	
	/**
	 * super is not called, so the back button only opens the same confirmation dialog.
	 */
	public void onBackPressed() {
		new AlertDialog.Builder(this)
		.setTitle("Cydalin")
		.setMessage(getString(R.string.Menu_3))
			.setPositiveButton(getString(R.string.Menu_6), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.putExtra("IS_ALL_FINISH", "YES_ALL_FINISH");
					setResult(RESULT_OK, intent);
					finish();
				}
		})
		
	  	.setNegativeButton(getString(R.string.Setting_withdraw_2), new DialogInterface.OnClickListener() {
	  		public void onClick(DialogInterface dialog, int which) {	    			
	  			
	  		}
	     })
	     .create()
	     .show();
		
	}
	
}
