/*
 * Lets the user pick a nearby place for a check-in. onCreate asks the network provider for
 * location updates. The first fix after a request stores its coordinates in X and Y and starts a
 * place search around them, and pressing Enter in the text field searches the same coordinates by
 * name. getSpotList runs on a worker thread, builds a new row list with each place's icon and
 * posts the new adapter to the main thread. Tapping a row opens spot3 with the caller's check-in
 * id and that place's name, address and coordinates.
 */
package activity.spot;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import app.Rennomex.network.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.co.dorvalio.app.cydalin.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class spot2 extends MapBaseActivity  implements View.OnClickListener {
	
	/**
	 * Latitude (X) and longitude (Y) of the last fix; both are 0 until a fix arrives, so an early
	 * name search uses 0,0.
	 */
	double X;
	double Y;
	LayoutInflater inflater;
	Button checkinBtn;
	Button moreBtn;
	
	List<checkinStatus> list;
	
	checkinAdapter cadapter;
	
	Handler guiThreadHandler;
	
	/**
	 * Id received from the calling screen, 0 if it sent none; it is passed on unchanged to spot3
	 * and spot4.
	 */
	int chkinid;
	EditText inputSpot;
	ListView spot_list;
	/**
	 * Shown before each search. getSpotList dismisses it on each of its exits: a request error, a
	 * 200 response and any other status.
	 */
	private ProgressDialog dlg;
	private LocationManager manager;
	/**
	 * Set to the network provider if it is enabled, otherwise to GPS if that is enabled, otherwise
	 * left null. Only the refresh menu item uses it.
	 */
	protected String bestProvider;
	/**
	 * While fixReceived is 0, the next location fix starts a search. After any fix it is set to 1,
	 * until the refresh menu resets it.
	 */
	int fixReceived = 0;
	PowerManager.WakeLock wakelock=null;

	/**
	 * One listener serves every location request, so the single removeUpdates call in onPause
	 * stops all of them.
	 */
	private LocationListener listener = new LocationListener(){

		@Override
		public void onLocationChanged(Location location) {
			
			// The search URL receives these as "X,Y", latitude first.
			X = location.getLatitude();
			Y = location.getLongitude();
			  
			// Search nearby places only on the first fix after a (re)request
			if(fixReceived == 0){
				// Location callbacks arrive on the main thread because updates were requested
				// there, so the dialog can be shown directly.
				dlg.show();
	
				new Thread(new Runnable() {
					public void run() {
						getSpotList("https://maps.googleapis.com/maps/api/place/search/json?location="+X+","+Y+"&radius=500&sensor=false&language="+getString(R.string.lan)+"&key=YOUR_API_KEY");
			  		}
				}).start();
			}
			
			fixReceived = 1;
			
				
		}


		@Override
		public void onProviderDisabled(String provider) {
					
		}
	
		@Override
		public void onProviderEnabled(String provider) {
			
		}
	
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
	
	};

	
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The soft keyboard stays hidden when the screen opens.
		getWindow().setSoftInputMode
		(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 

		guiThreadHandler = new Handler();
		manager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		
		if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			bestProvider= LocationManager.GPS_PROVIDER;
			PowerManager pm = (PowerManager) 
			this.getSystemService(Context.POWER_SERVICE);
			wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
		}
		
		// This check runs after the GPS check, so the network provider is chosen when both are
		// enabled.
		if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			bestProvider= LocationManager.NETWORK_PROVIDER;
		}
		
		setContentView(R.layout.spot2);
		
		chkinid = getIntent().getIntExtra("id", 0);
		
		spot_list = (ListView)findViewById(R.id.checkin_list);		
		
		
		dlg = new ProgressDialog(this);
	    dlg.setIndeterminate(true);
	    dlg.setMessage("Now Loading… ");
	    
	        
	    inputSpot = (EditText)findViewById(R.id.editText1);
	    inputSpot.setOnKeyListener(new View.OnKeyListener()
	    {
	        public boolean onKey(View v, int keyCode, KeyEvent event)
	        {
	            // Only the key-down event of Enter starts a search, and returning true keeps Enter
	            // from reaching the field.
	            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
	            {
	            	// ソフトキーボードを閉じる
					InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	            	
	            	
	            	dlg.show();
		  			new Thread(new Runnable() {
		  				public void run() {
		  					// Uri.encode escapes the typed name for use in the query string.
		  					getSpotList("https://maps.googleapis.com/maps/api/place/search/json?location="+X+","+Y+"&radius=500&name="+Uri.encode(inputSpot.getText().toString())+"&language="+getString(R.string.lan)+"&sensor=false&key=YOUR_API_KEY");
		  				}
		  			}).start();
	            	
	            	
	                return true;
	            }
	            return false;
	        }
	    }); 
		      		
        				
		// The first updates come from the network provider, with a 20 s interval hint and no
		// minimum distance, whatever bestProvider holds.
		manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 20000, 0, listener);
		
			
	}

	
	public void onWindowFocusChanged(boolean hasFocus){
		
		super.onWindowFocusChanged(hasFocus);
				
	}
	
	@Override
	public void onResume() {
		super.onResume();


	  
	}
	
	@Override
	protected void onPause() {
		// onResume registers nothing again, so after a pause new fixes arrive only after the
		// refresh menu item is used.
		if( manager!=null ) {
			manager.removeUpdates(listener);
		}
		super.onPause();
	}
	


	/**
	 * Runs on a worker thread with 10 s connection and read timeouts. Any exception from execute
	 * dismisses the dialog and posts the network alert. On a 200 response, each element of
	 * "results" provides the name, vicinity and geometry.location lat/lng, and its icon is
	 * downloaded and decoded on this same thread, one after another. The new adapter reaches the
	 * ListView only through setAsync.
	 */
	private void getSpotList(String url)
	   {
		
		DefaultHttpClient httpClient = new DefaultHttpClient();  
		HttpParams params = httpClient.getParams();
		 HttpConnectionParams.setConnectionTimeout(params, 10000);
		 HttpConnectionParams.setSoTimeout(params, 10000);
			
		
		 HttpResponse httpResponse;
		try {			 
			HttpGet request = new HttpGet(url); 
			httpResponse = httpClient.execute(request); 
		} catch (Exception e) {
			dlg.dismiss();

			guiThreadHandler.post(new Runnable() {
		    	public void run() {
					network.showNetworkAlert(spot2.this);	

		    	}
		  	});
			return;
		}
			
	   	int status = httpResponse.getStatusLine().getStatusCode(); 
	    
	   	// Only a 200 response is parsed. Any other status is just logged, and the dialog closed.
	   	if (HttpStatus.SC_OK == status) 
	   	{
	   		try {
	   				ByteArrayOutputStream ostream = new ByteArrayOutputStream();  
	   				httpResponse.getEntity().writeTo(ostream);
	   				String data = ostream.toString();
	   				JSONObject rootObject = new JSONObject(data);
	   				JSONArray results = rootObject.getJSONArray("results");

	   				// A new list for each search. The click handler below reads this search's list,
	   				// so positions match the adapter it shows, even while a later search fills its own.
	   				final List<checkinStatus> list = new ArrayList<checkinStatus>();
	   				checkinStatus c;
	   				
	   				for (int i=0; i<results.length();i++){
	   				  JSONObject jsonObject = results.getJSONObject(i);
	   				  c = new checkinStatus();
	   				  c.setCheckInName(jsonObject.getString("name"));
	   				  c.setAddress(jsonObject.getString("vicinity"));
	   				  
	   				  JSONObject geometry = jsonObject.getJSONObject("geometry");
	   				  JSONObject location = geometry.getJSONObject("location");
	   				  c.setLat(location.getString("lat"));
	   				  c.setLng(location.getString("lng"));
	   				  
	   				  // Each icon is fetched in turn, so the time a search takes grows with the
	   				  // number of results.
	   				  InputStream icon = (new URL(jsonObject.getString("icon"))).openStream();
	   				  Bitmap bm = BitmapFactory.decodeStream(icon);
	   				  icon.close();
	   				  c.setBitmap(bm);
	   				  list.add(c);
	   				  
	   				}
	   				
	   				// Each search gets a new adapter, which replaces the previous one.
	   				cadapter = new checkinAdapter(this,list);
	   				
	   				
	   				setAsync();
	   			    
	   				spot_list.setOnItemClickListener( new AdapterView.OnItemClickListener(){
	   					
	       			@Override
	       			public void onItemClick(
	       				AdapterView<?> parent, View view, int position, long id) {
	   					
	   					Intent intent = new Intent(spot2.this,spot3.class);
	   					intent.putExtra("id", chkinid);
	   					// The coordinates are kept as strings in each row and parsed back to
	   					// doubles here.
	   					intent.putExtra("X", Double.parseDouble(list.get(position).getLat()));
	   					intent.putExtra("Y", Double.parseDouble(list.get(position).getLng()));
	   					intent.putExtra("name", list.get(position).getCheckInName());
	   					intent.putExtra("address", list.get(position).getAddress());
	   					startActivityForResult(intent, 1);
	       			}
	   				});
	   					   				
	   			}catch(Exception e){
	   			  	// Any failure while reading, parsing or fetching an icon drops the whole
	   			  	// search and shows the alert. The list shown before stays on screen.
	   			  	Log.d("JSONSampleActivity", "Error");
	   			  	guiThreadHandler.post(new Runnable() {
	   			  		public void run() {
	   			  			network.showNetworkAlert(spot2.this);
	   			  		}
	   			  	});
	   		}
	   	
	   			dlg.dismiss();
	   	}else{
	   		Log.d("JSONSampleActivity", "Status"+status);
	   		dlg.dismiss();
	   	}
	   	 
	   	
	   }
	
	  
	  /**
	   * Posts setAdapter to the main thread. cadapter is read when the post runs, not when it is
	   * made.
	   */
	  public void setAsync() {
	    guiThreadHandler.post(new Runnable() {
	      public void run() {
	    	  spot_list.setAdapter(cadapter);
	      }
	    });
	  }




	public void onClick(View v) {
	
	}
	


	
	public boolean onCreateOptionsMenu(Menu menu) {
	    // The item ids 0 and 1 are the cases handled in onOptionsItemSelected.
	    menu.add(0, 0, 0,getString(R.string.Menu_4)).setIcon(android.R.drawable.ic_menu_rotate);
	    menu.add(0, 1, 0,getString(R.string.Menu_2)).setIcon(android.R.drawable.ic_menu_add); 
	    return( super.onCreateOptionsMenu(menu) );
		
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch( item.getItemId() ){
	        case 0:
	        	// Resetting fixReceived makes the next fix start a new search. Updates come every 5 s or
	        	// after 1 m of movement.
	        	fixReceived = 0;
	        	// With no provider enabled bestProvider is null and there is nothing to ask.
	        	if (bestProvider != null) {
	        		// Updates now come from bestProvider every 5 s or after 1 m of movement.
	        		manager.requestLocationUpdates(
	    					bestProvider,
	     				 	5000,
	     				  	1,
	     				  	listener);
	        	}
	            break;
	        case 1:
	            	
	            // Opens spot4 with the check-in id and the last fix; X and Y are 0 before any fix.
	            Intent intent = new Intent(spot2.this,spot4.class);
    			intent.putExtra("id", chkinid);
    			intent.putExtra("X", X);
    			intent.putExtra("Y", Y);
    			startActivityForResult(intent, 1);
    			break;

	        }
	    return true;
	}
	
}
