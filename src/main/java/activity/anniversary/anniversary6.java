/*
 * Shows one saved entry read-only, filled from Intent extras, and offers edit and delete through
 * the options menu. onCreate copies the extras into fields, builds the start and end labels with
 * getWeek, and picks the icon with setIcon. It also derives stime, etime, sWeek and eWeek, and
 * those fields are forwarded to anniversary2 when editing. Delete is offered only when the entry's
 * uid matches the stored one. After confirmation a POST runs on a worker thread, and a "0" result
 * returns RESULT_OK with an IS_ALL_FINISH flag and closes the screen.
 */
package activity.anniversary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import app.Cydalin.BaseActivity;
import app.Rennomex.network.network;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import jp.co.dorvalio.app.cydalin.R;

public class anniversary6 extends BaseActivity implements View.OnClickListener{

	
	ViewFlipper viewFlipper;
	
    LayoutInflater inflater;

    TextView yearView;
    TextView monthView;
    
    LinearLayout allWeek;
    
    LinearLayout[] days;
    LinearLayout[] daysDetail;
    
    int now_year = 0;
    int now_month = 0;
    int now_day = 0;
    
    int year;
    int month;
    int day;
    int selectDay;
    
    LinearLayout layout;
    
    ImageView beforeMonth;
    
    LinearLayout bottomWeek;
    
    int startDay;
    
    int lastDay;
    
	Calendar cal;
    
    LinearLayout iconChoiceLayout;
    
    int iconFlag;
    
    float density;
    int displayWidth;
    int displayHeight;
    
    /**
     * onCreate overwrites these defaults with getStringExtra, which yields null for an absent
     * extra, so the "" starting values do not survive a missing key.
     */
    String id = "";
    String date = "";
    String time = "";
    String time2 = "";
    String allday = "";
    String title = "";
    String local = "";
    String memo = "";
    String icon = "";
    String mod = "";

    /**
     * Derived in onCreate for timed entries and passed to anniversary2 as stime and etime. They
     * stay "" when allday is "0" or when a date fails to parse.
     */
    String stime = "";
    String etime = "";
    String enddate = "";
    
    /**
     * Weekday tags such as "(SUN)" from getWeek. stateDayDate is the raw extra whose second
     * space-separated token is shown as the start time.
     */
    String sWeek = "";
    String stateDayDate = "";
    String eWeek = "";
    
    /**
     * Owner id of the entry. Delete is offered only when it equals the "uid" stored in
     * preferences.
     */
    String uid = "";
    
    Date date1;
    Date date2;
    
    TextView header;
    
    TextView titleView;
    TextView spotView;
    TextView memoView;
    
    Button editBtn;
    
    ImageView iconImg;
    
    LinearLayout edit_layout;
    
    LinearLayout iconchoice_layout;
    
    int f = 0;
    
    SharedPreferences pref;
    /**
     * Assigned anew on each confirmed delete, inside the dialog callback.
     */
    Handler mHandler;
    
    int removeWeekFlag;
    
    
    ImageView nextMonth;
    
    
    LinearLayout startEdit;
    LinearLayout endEdit;
    ImageView lockImg;
    
    Dialog dateDialog;
    int dateEditFlag = 0;
    
    int timeEditFlag = 0;
    
    DatePicker datePicker;
    Dialog timeDialog;
    TimePicker timePicker;
    
    
    int nowDay2;
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
    	
    	// The same preference file supplies uid, token and url for the delete request.
    	pref = this.getSharedPreferences("Cydalin",MODE_PRIVATE);
    	
    	setContentView(R.layout.anniversaryedit_);
    	
    	Intent intent = getIntent();
        // Each listed extra is logged before use; time2, enddate, uid and stateDayDate are read
        // below but not logged.
        Log.d("id",intent.getStringExtra("id"));
        Log.d("date",intent.getStringExtra("date"));
        Log.d("time",intent.getStringExtra("time"));
        Log.d("allday",intent.getStringExtra("allday"));
        Log.d("title",intent.getStringExtra("title"));
        Log.d("local",intent.getStringExtra("local"));
        Log.d("memo",intent.getStringExtra("memo"));
        Log.d("icon",intent.getStringExtra("icon"));
        Log.d("mod",intent.getStringExtra("mod"));
        
        
        id = intent.getStringExtra("id");
        date = intent.getStringExtra("date");
        time = intent.getStringExtra("time");
        time2 = intent.getStringExtra("time2");
        allday = intent.getStringExtra("allday");
        title = intent.getStringExtra("title");
        local = intent.getStringExtra("local");
        memo = intent.getStringExtra("memo");
        icon = intent.getStringExtra("icon");
        mod = intent.getStringExtra("mod");  
        enddate = intent.getStringExtra("enddate");
        
        uid = intent.getStringExtra("uid");
        stateDayDate = intent.getStringExtra("stateDayDate");
        
        TextView startDate = (TextView)findViewById(R.id.start_year);
        TextView endDate = (TextView)findViewById(R.id.end_year);
        header = (TextView)findViewById(R.id.text1);
        header.setText(title);
        
        
        // allday must be non-null, since equals is called on it. Only "0" takes this branch; every
        // other value, including "", is handled as timed.
        if(allday.equals("0")){
        	// all-day event: dates with weekday only
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            
            try {
            	//start
            	Date date1 = format.parse(date);
				Calendar c = Calendar.getInstance();
                c.setTime(date1);
                
                String sweek = getWeek( c );

            	// For example, date "2020-01-05" parses to a Sunday and the label reads
            	// "2020-01-05(SUN)".
            	startDate.setText( date + sweek );

            	//end
            	Date date2 = format.parse(enddate);
				Calendar c2 = Calendar.getInstance();
                c2.setTime(date2);
                String eweek = getWeek( c2 );
                
                
            	endDate.setText(enddate + eweek);
            	// For "0000-00-00" the end label is replaced by the start label, while eWeek below
            	// still holds the tag computed from the end string itself.
            	if(enddate.equals("0000-00-00")){
            		endDate.setText( date + sweek );
            	}
            	
            	// Stored only after both dates parse; a ParseException on either leaves sWeek and
            	// eWeek at "".
            	sWeek = sweek;
            	eWeek = eweek;

			} catch (ParseException e) {
				e.printStackTrace();
			}
            
        }else{

        	// timed event: dates with weekday and time
            String startTime = time;
            String endTime = time2;
            
            
            // Only the part of time before the first "-" is taken as the start time; time must be
            // non-null.
            String[] startTimeParts = startTime.split("-");
            String trimmedStartTime = startTimeParts[0];
            
            Log.d("str", Integer.toString(startTimeParts[0].length()));
            // Parts longer than five characters lose their first two characters, so "AB12:34"
            // becomes "12:34", while a five-character "12:34" is kept as is.
            if( startTimeParts[0].length() > 5 ){
	            trimmedStartTime = startTimeParts[0].substring(2);
            }
            
            // stateDayDate must contain a space, otherwise index 1 throws
            // ArrayIndexOutOfBoundsException. For "2020-01-05 10:00" the displayed start time is
            // "10:00".
            String[] stateDayDateParts = stateDayDate.split(" ");
            
            String dateTime = stateDayDateParts[1];
            
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            
            try {
            	//start
            	Date date1 = format.parse(date);
				Calendar c = Calendar.getInstance();
                c.setTime(date1);
                
                String sweek = getWeek( c );

            	// The displayed start time comes from stateDayDate, while stime stored below comes
            	// from the trimmed time extra, so the two can differ.
            	startDate.setText( date + sweek + " " + dateTime );

            	//end
            	Date date2 = format.parse(enddate);
				Calendar c2 = Calendar.getInstance();
                c2.setTime(date2);
                String eweek = getWeek( c2 );
                
                
            	// time2 is appended unchanged, and unlike the all-day branch there is no
            	// "0000-00-00" substitution here.
            	endDate.setText(enddate + eweek + " " + endTime);
            	
            	// Set only when both dates parse; otherwise stime and etime stay "".
            	stime = trimmedStartTime;
            	etime = endTime;
            	sWeek = sweek;
            	eWeek = eweek;
            	
			} catch (ParseException e) {
				e.printStackTrace();
			}

        }

        
        lockImg = (ImageView)findViewById(R.id.lockimg);

        // mod must be non-null. "0" makes the lock icon fully transparent; any other value leaves
        // the layout's own alpha.
        if( mod.equals("0") ){

        	lockImg.setAlpha(0);
        }

        iconImg = (ImageView)findViewById(R.id.event_icon);
        
        // icon must hold a decimal integer, otherwise parseInt throws NumberFormatException and
        // onCreate fails.
        int iconNumber = Integer.parseInt(icon);
        
        setIcon(iconNumber);
        
        titleView = (TextView)findViewById(R.id.anniversary_title_edit);
        spotView = (TextView)findViewById(R.id.anniversary_spot_edit);
        memoView = (TextView)findViewById(R.id.anniversary_detail_edit);
        
        // Filled again from the Intent rather than from the title, local and memo fields, which
        // hold the same values.
        titleView.setText(intent.getStringExtra("title"));
        spotView.setText(intent.getStringExtra("local"));
        memoView.setText(intent.getStringExtra("memo"));

	}
	
	/**
	 * Maps Calendar.DAY_OF_WEEK to a tag appended directly after
	 * the date, giving "yyyy-MM-dd(SUN)". Any other value yields "".
	 */
	private String getWeek(Calendar c){
        String w = "";
        
		switch ( c.get(Calendar.DAY_OF_WEEK)) {
        case Calendar.SUNDAY: w = "(SUN)"; break;
        case Calendar.MONDAY: w = "(MON)"; break;
        case Calendar.TUESDAY: w = "(TUE)"; break;
        case Calendar.WEDNESDAY: w = "(WED)"; break;
        case Calendar.THURSDAY: w = "(THU)"; break;
        case Calendar.FRIDAY: w = "(FRI)"; break;
        case Calendar.SATURDAY: w = "(SAT)"; break;
    }
        return w;
        
	}
	
	private void setIcon(int iconFlag){
		
		// Values 1 through 16 each select their own small drawable; any other number leaves the
		// layout's image in place.
		switch (iconFlag) {
		case 1:
			iconImg.setImageResource(R.drawable.event_1_small);
			break;
		case 2:
			iconImg.setImageResource(R.drawable.event_2_small);
			break;
		case 3:
			iconImg.setImageResource(R.drawable.event_3_small);
			break;
		case 4:
			iconImg.setImageResource(R.drawable.event_4_small);
			break;
		case 5:
			iconImg.setImageResource(R.drawable.event_5_small);
			break;
		case 6:
			iconImg.setImageResource(R.drawable.event_6_small);
			break;
		case 7:
			iconImg.setImageResource(R.drawable.event_7_small);
			break;
        case 8:
			iconImg.setImageResource(R.drawable.event_8_small);
			break;
        case 9:
			iconImg.setImageResource(R.drawable.event_9_small);
			break;
		case 10:
			iconImg.setImageResource(R.drawable.event_10_small);
			break;
		case 11:
			iconImg.setImageResource(R.drawable.event_11_small);
			break;
		case 12:
			iconImg.setImageResource(R.drawable.event_12_small);
			break;
		case 13:
			iconImg.setImageResource(R.drawable.event_13_small);
			break;
		case 14:
			iconImg.setImageResource(R.drawable.event_14_small);
			break;
		case 15:
			iconImg.setImageResource(R.drawable.event_15_small);
			break;
		case 16:
			iconImg.setImageResource(R.drawable.event_16_small);
			break;
		}
		
	}

	/**
	 * Required by View.OnClickListener; clicks routed here do nothing.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
    	
		// Clearing first keeps a repeated call from adding the two items twice. Item ids 0 and 1
		// are the cases matched in onOptionsItemSelected.
		menu.clear();
		
		MenuItem item1 = menu.add(Menu.NONE, 0, Menu.NONE, getString(R.string.Menu_5));
    	item1.setIcon(android.R.drawable.ic_menu_edit);
    	
    	MenuItem item2 = menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.edittext_open_1));
    	item2.setIcon(android.R.drawable.ic_menu_delete);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId())
    	{
	    	case 0:{
	    		
	                // edit
	                Intent intent = new Intent(anniversary6.this, anniversary2.class);
	                
	                
	                // Forwards the fields gathered in onCreate. time2 and stateDayDate are not
	                // passed on; the editor gets stime and etime instead.
	                intent.putExtra("id", id);
	                intent.putExtra("date", date);
	                intent.putExtra("time", time);
	                intent.putExtra("allday", allday);
	                intent.putExtra("title", title);
	                intent.putExtra("local", local);
	                intent.putExtra("memo", memo);
                    intent.putExtra("icon", icon);
                    intent.putExtra("mod", mod);
                    
                    intent.putExtra("stime", stime);
                    intent.putExtra("etime", etime);
                    // The "0000-00-00" placeholder goes out as "" for both enddate and eweek, so
                    // the editor sees an empty end.
                    if( enddate.equals("0000-00-00") ){
                    	intent.putExtra("enddate", "");
                    }else{
	                    intent.putExtra("enddate", enddate);
                    }
                    
                    
                    intent.putExtra("sweek", sWeek);
                    if( enddate.equals("0000-00-00") ){
                    	intent.putExtra("eweek", "");
                    }else{
	                    intent.putExtra("eweek", eWeek);
                    }
                    
                    intent.putExtra("uid", uid);
                    
	                
	                // Request code 2. This screen then finishes at once, so it does not stay
	                // beneath the editor.
	                startActivityForResult(intent, 2);
	                
	                finish();
	    			
                break;
	    	}
	    	case 1:{
	    		
	    		// delete: only the creator of the entry may delete it
	    		if( uid.equals(pref.getString("uid", "") )){
	    		
		    		new AlertDialog.Builder(this)
			  		.setTitle("Cydalin")
			  		.setMessage(getString(R.string.Anniversary6_2))						  		
			  		.setPositiveButton(getString(R.string.Anniversary2_3), new DialogInterface.OnClickListener(){
			  			public void onClick(DialogInterface dialog, int which){
			  				//OK
			  				
					      	final HashMap<String, String> param = new HashMap<String, String>();
					    	// Request body is action "20" with the stored uid and token, and tskid
					    	// set to this entry's id.
					    	param.put("action", "20");
					    	param.put("uid", pref.getString("uid", ""));
			        		param.put("token", pref.getString("token", ""));
			        		param.put("tskid", id);
			        		
			        		// The post runs on its own thread and its reply is handled back on the main thread.
			        		mHandler = new Handler();
			        		new Thread(new Runnable(){
			        			public void run(){
			        				// Runs off the UI thread. The "url" preference is the
			        				// endpoint, and the "resault" field of the JSON reply is the
			        				// outcome; res must be non-null for the equals below.
			        				final String res = network.JsonParse(network.doPost( pref.getString("url", ""), param ), "resault" );
			        				mHandler.post(new Runnable(){
			        					public void run(){
							        		// Only "0" counts as success. Any other value shows
							        		// nothing and the screen stays open.
							        		if( res.equals("0") ){
			        			
				                			new AlertDialog.Builder(anniversary6.this)
				                			.setTitle(getString(R.string.Memo2_1))						  		
				                			.setMessage(getString(R.string.Anniversary6_3))
				                			.setPositiveButton(getString(R.string.Memo2_3), new DialogInterface.OnClickListener(){
				                				public void onClick(DialogInterface dialog, int which){
				                					//OK
				                					Intent data = new Intent();
				                                    // Hands the caller RESULT_OK with IS_ALL_FINISH set
				                                    // to YES_ALL_FINISH, then closes this screen.
				                                    data.putExtra("IS_ALL_FINISH", "YES_ALL_FINISH");
				                                    anniversary6.this.setResult(RESULT_OK, data);
				                			        anniversary6.this.finish();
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
			    })
		    	.setNegativeButton(getString(R.string.Setting_withdraw_2), new DialogInterface.OnClickListener(){
			          // Cancel does nothing beyond the dialog closing.
			          public void onClick(DialogInterface dialog, int which){
			          }
			    })
		  		 .create()
		  		 .show();
	    		
	    		}else{

	    			// Users whose uid does not match get this alert instead of the confirmation.
	    			network.showNoTitleAlert( getString(R.string.Anniversary6_4), this );
	    		}
	    	}
    	}   	
    	
		// Always reports the selection as handled, including item ids not matched above.
		return true;
	}
	
}
