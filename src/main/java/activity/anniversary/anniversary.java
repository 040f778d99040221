/*
 * Shows a month calendar screen with six rows of seven day cells, a list of events for the
 * selected day, and per-day icons loaded from a server. setCalendar fills the 42 cells for a year
 * and a 0-based month, then starts one of two background loaders that post one "action 18" request
 * per day and draw the icons on the UI thread through a Handler. Tapping a cell, or returning to
 * the screen, calls getEventList, which posts "action 17" and refills the list and the parallel
 * field arrays that list taps read by position. Arrows, horizontal swipes and the menu change
 * month and year, toggle which loader runs next, and rebuild the grid.
 */
package activity.anniversary;

import activity.setting.setting2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import app.Cydalin.BaseActivity;
import app.Rennomex.network.network;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.dorvalio.app.cydalin.R;

import org.json.JSONException;
import org.json.JSONObject;

public class anniversary extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener{
	ViewFlipper flipper, viewFlipper;
	/**
	 * month is 0-based, as Calendar uses it, and day is the selected day of the month. lastDay is
	 * the number of days in the shown month. startDay is the Calendar DAY_OF_WEEK of the 1st (1
	 * for Sunday to 7 for Saturday), so day 1 sits in cell startDay-1.
	 */
	int year, month, day, lastDay, startDay;
	Calendar cal;
	TextView yearView, monthView;
	ImageView beforeMonth, nextMonth;
	
	Dialog dateDialog, timeDialog;
    EditText dateEdit1, dateEdit2, timeEdit1, timeEdit2;
    DatePicker  datePicker;
    TimePicker  timePicker;
    CheckBox isAllDay;
    int dateEditFlag, timeEditFlag;
	
	/**
	 * days holds the 42 fixed grid cells, row by row, Sunday first. daysDetail holds one inflated
	 * view per day of the shown month and is replaced on each setCalendar.
	 */
	LinearLayout[] days, daysDetail;
	LinearLayout calendarLayout, edit_layout, layout, bottomWeek,
					allWeek, iconChoiceLayout, startEdit, endEdit, iconchoice_layout;
	String selectDate;
	/**
	 * selectDay is the cell index of the tapped day, and 0 when no cell has been tapped. nowDay2
	 * is the cell index of today, set when the shown month is the current one.
	 */
	int selectDay, nowDay2;
	/**
	 * todayInMonth is 1 while the shown month contains today, so a day tap can restore today's
	 * highlight after clearing the other cells.
	 */
	int i, todayInMonth;
	
	Button talkBtn, spotBtn, loginBtn, resetBtn;
	ListView listView;
    LayoutInflater inflater;

    SharedPreferences pref;
    
    /**
     * Parallel arrays filled by getEventList. Index i holds the fields of the i-th event in the
     * reply, which is also its row position in the list, so list taps read them by position. Their
     * size comes from max in onCreate.
     */
    String[] ids, date, dates, times, times2, alldays, titles, locals, memos, icons, mods, enddates, uid, stateDayDate;
    /**
     * flipperFlag set to 1 makes the first icon loader return at its next day. setIconFlag picks
     * the loader that setCalendar starts next: 0 for setEventIcon, 1 for setEventIcon2.
     * removeWeekFlag is 1 while the sixth grid row is detached from the layout.
     */
    int max, displayWidth, displayHeight, iconFlag, flipperFlag, flipperFlag2, setIconFlag, removeWeekFlag;
    float density;
    float currentX, lastTouchX;
    /**
     * Today's date, read once in onCreate. It is used for the today highlight and for the home
     * menu item.
     */
    int now_year, now_month, now_day;
    
    Animation inFromRightAnimation, outToRightAnimation, inFromLeftAnimation, outToLeftAnimation;
    
    Thread thread, thread3;
	Runnable runnable, runnable3;
	/**
	 * Each Handler is created on the UI thread: mHandler and mHandler3 in the loader starters
	 * called from setCalendar, and mHandler2 in getEventList. Posts from the worker threads
	 * therefore run on the UI thread.
	 */
	Handler mHandler, mHandler2, mHandler3;
	
	Timer mTimer;
  	TimerTask mTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		WindowManager windowmanager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display disp = windowmanager.getDefaultDisplay();
        inflater =(LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        displayWidth = disp.getWidth();
        displayHeight =disp.getHeight();
        // This is the height to width ratio of the display, not the screen density.
        density = (float)displayHeight/displayWidth;
        
        // The token, uid and server url for every request are read from this preferences file.
        pref = getSharedPreferences("Cydalin", MODE_PRIVATE);
        
		setContentView(R.layout.cal);

		cal = Calendar.getInstance();
				
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DATE);
		// Example: 5 March 2024 gives "2024-3-5", with no zero padding, the same format the
		// requests use.
		selectDate = String.format("%d-%d-%d", year, month+1, day);
		
		now_year = year;
		now_month = month;
		now_day = day;
		
		removeWeekFlag = 0;
		
		yearView = (TextView)findViewById(R.id.year);
		allWeek = (LinearLayout)findViewById(R.id.calender);
		bottomWeek = (LinearLayout)findViewById(R.id.c6);
		monthView = (TextView)findViewById(R.id.month);
		beforeMonth = (ImageView)findViewById(R.id.before_month);
		beforeMonth.setOnClickListener(this);
		nextMonth = (ImageView)findViewById(R.id.next_month);
		nextMonth.setOnClickListener(this);
		flipper = (ViewFlipper)findViewById(R.id.viewFlipper);
		
		calendarLayout = (LinearLayout)findViewById(R.id.calendar_layout);
		calendarLayout.setOnTouchListener(this);
		
		setAnimations();
		
		// 50 matches the "max" sent with the event list request.
		max = 50;
		ids = new String[max];
		dates = new String[max];
		times = new String[max];
		times2 = new String[max];
		alldays = new String[max];
		titles = new String[max];
		locals= new String[max];
		memos = new String[max];
		icons = new String[max];
		mods = new String[max];
		enddates = new String[max];
		uid = new String[max];
		stateDayDate = new String[max];
		
		listView = (ListView)findViewById(R.id.list);
		listView.setScrollingCacheEnabled(false);
		
		View v = inflater.inflate(R.layout.footer, null);
		listView.addFooterView(v);
		
		talkBtn = (Button)v.findViewById(R.id.talkBtn);
		talkBtn.setOnClickListener(this);
		spotBtn = (Button)v.findViewById(R.id.spotBtn);
		spotBtn.setOnClickListener(this);
		
		days = new LinearLayout[42];
		int i;
		for(i = 0; i < 42; i++)
			days[i] = new LinearLayout(this);
		
		// Each cell is replaced by the view from the layout, so the click and touch listeners
		// below attach to the views on screen.
		days[0] = (LinearLayout)findViewById(R.id.cal1);
		days[1] = (LinearLayout)findViewById(R.id.cal2);
		days[2] = (LinearLayout)findViewById(R.id.cal3);
		days[3] = (LinearLayout)findViewById(R.id.cal4);
		days[4] = (LinearLayout)findViewById(R.id.cal5);
		days[5] = (LinearLayout)findViewById(R.id.cal6);
		days[6] = (LinearLayout)findViewById(R.id.cal7);
		days[7] = (LinearLayout)findViewById(R.id.cal8);
		days[8] = (LinearLayout)findViewById(R.id.cal9);
		days[9] = (LinearLayout)findViewById(R.id.cal10);
		days[10] = (LinearLayout)findViewById(R.id.cal11);
		days[11] = (LinearLayout)findViewById(R.id.cal12);
		days[12] = (LinearLayout)findViewById(R.id.cal13);
		days[13] = (LinearLayout)findViewById(R.id.cal14);
		days[14] = (LinearLayout)findViewById(R.id.cal15);
		days[15] = (LinearLayout)findViewById(R.id.cal16);
		days[16] = (LinearLayout)findViewById(R.id.cal17);
		days[17] = (LinearLayout)findViewById(R.id.cal18);
		days[18] = (LinearLayout)findViewById(R.id.cal19);
		days[19] = (LinearLayout)findViewById(R.id.cal20);
		days[20] = (LinearLayout)findViewById(R.id.cal21);
		days[21] = (LinearLayout)findViewById(R.id.cal22);
		days[22] = (LinearLayout)findViewById(R.id.cal23);
		days[23] = (LinearLayout)findViewById(R.id.cal24);
		days[24] = (LinearLayout)findViewById(R.id.cal25);
		days[25] = (LinearLayout)findViewById(R.id.cal26);
		days[26] = (LinearLayout)findViewById(R.id.cal27);
		days[27] = (LinearLayout)findViewById(R.id.cal28);
		days[28] = (LinearLayout)findViewById(R.id.cal29);
		days[29] = (LinearLayout)findViewById(R.id.cal30);
		days[30] = (LinearLayout)findViewById(R.id.cal31);
		days[31] = (LinearLayout)findViewById(R.id.cal32);
		days[32] = (LinearLayout)findViewById(R.id.cal33);
		days[33] = (LinearLayout)findViewById(R.id.cal34);
		days[34] = (LinearLayout)findViewById(R.id.cal35);
		days[35] = (LinearLayout)findViewById(R.id.cal36);
		days[36] = (LinearLayout)findViewById(R.id.cal37);
		days[37] = (LinearLayout)findViewById(R.id.cal38);
		days[38] = (LinearLayout)findViewById(R.id.cal39);
		days[39] = (LinearLayout)findViewById(R.id.cal40);
		days[40] = (LinearLayout)findViewById(R.id.cal41);
		days[41] = (LinearLayout)findViewById(R.id.cal42);
		
		// Every cell gets both listeners. onTouch returns false, so a tap still reaches onClick.
		for(i = 0; i < 42; i++)
		{
			days[i].setOnClickListener(this);
			days[i].setOnTouchListener(this);
		}
		
		flipperFlag = 0;
		flipperFlag2 = 0;
		setIconFlag = 0;
		flipperFlag = 0;
		flipperFlag2 = 0;
		setIconFlag = 0;
		
		// Builds the current month and starts the first icon loader, since setIconFlag is 0 here.
		setCalendar(year, month);
		
		
		// A list tap passes every stored field of that event, picked by row position, to the
		// detail screen.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(android.widget.AdapterView<?> parent, View view, 
        	        int position, long id) {
	        	Log.d("touch", "touch");
	        	// The footer row carries no event.
	        	if(parent.getItemAtPosition(position) == null)
	        		return;
	        	Intent intent = new Intent(anniversary.this, anniversary6.class);
        		intent.putExtra("id", ids[position]);
        		intent.putExtra("uid", uid[position]);
        		intent.putExtra("date", dates[position]);
        		intent.putExtra("time", times[position]);
        		intent.putExtra("time2", times2[position]);
        		intent.putExtra("allday", alldays[position]);
        		intent.putExtra("title", titles[position]);
        		intent.putExtra("local", locals[position]);
        		intent.putExtra("memo", memos[position]);
        		intent.putExtra("icon", icons[position]);
        		intent.putExtra("mod", mods[position]);
        		intent.putExtra("enddate", enddates[position]);
        		intent.putExtra("stateDayDate", stateDayDate[position]);
        		startActivity(intent);
        	}
		});
	}
	
	/**
	 * Loads the four slide animations used when the flipper changes month: left-in with right-out
	 * for the previous month, right-in with left-out for the next.
	 */
	protected void setAnimations()
	{
		inFromRightAnimation = AnimationUtils.loadAnimation(this, R.anim.right_in);
        inFromLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.left_in);
        outToRightAnimation = AnimationUtils.loadAnimation(this, R.anim.right_out);
        outToLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.left_out);
	}
	
	/**
	 * Clears the loader flags and reloads the event list for the selected year, month and day, so
	 * changes made on other screens show when the user comes back.
	 */
	@Override
    public void onResume(){
		super.onResume();
		
		flipperFlag = 0;
		flipperFlag2 = 0;
		setIconFlag = 0;
		
		int m = (month+1);
		String d = (year) + "-" + m + "-" + day;
		getEventList(d);
	}
	
	public void onPause() {
        super.onPause();
    }
	
	/**
	 * Handles the month arrows, the two footer buttons and taps on day cells. Any other view falls
	 * through to the day-cell branch.
	 */
	public void onClick(View v)
	{
		if (v == beforeMonth)
		{
			flipper.setInAnimation(inFromLeftAnimation);
			flipper.setOutAnimation(outToRightAnimation);
			flipper.showPrevious();
			
			// The old selection is cleared before the month changes, because cell indexes point at
			// different days in the new month.
			days[selectDay].setBackgroundResource(R.drawable.calendar_bg6_day);
			
			// Steps back one month. Going back from January (0) wraps to December (11) of the year
			// before.
			month--;
			
			if(month < 0)
			{
				month = 11;
				year--;
			}
			
			// Empties the event list at once. The list for the new month is loaded only when a day
			// is tapped or the screen resumes.
			List<eventStatus> eventlist = new ArrayList();
			eventAdapter adapter = new eventAdapter(getApplicationContext(), eventlist);
            listView.setAdapter(adapter);

			// Toggles the loader. If the first loader was next, flipperFlag asks it to return and
			// the second loader starts. Otherwise flipperFlag2 is set and the first loader starts.
			if(setIconFlag == 0)
			{
				Log.d("flipper", "flipper");
				flipperFlag = 1;
				setIconFlag = 1;
			}
			else
			{
				flipperFlag2 = 1;
				setIconFlag = 0;
			}
			
			// The UI thread pauses 300 ms while flipperFlag is still 1. setCalendar resets it to 0
			// when it starts the second loader, and after that the old loader stops only on its
			// month check.
			try {
		        Thread.sleep(300);
			}
			catch (InterruptedException e) {
			    e.printStackTrace();
			}
			
			iconLoaderStopped = 0;
			setCalendar(year, month);
		}
		
		else if (v == nextMonth)
		{
			// Mirrors the previous-month branch. Going forward from December (11) wraps to January
			// (0) of the next year.
			flipper.setInAnimation(inFromRightAnimation);
			flipper.setOutAnimation(outToLeftAnimation);
			flipper.showNext();
			
			days[selectDay].setBackgroundResource(R.drawable.calendar_bg6_day);
			
			month++;
			if(month > 11)
			{
				month = 0;
				year++;
			}
			
			List<eventStatus> eventlist = new ArrayList();
			eventAdapter adapter = new eventAdapter(getApplicationContext(), eventlist);
            listView.setAdapter(adapter);

			if(setIconFlag == 0)
			{
				Log.d("flipper", "flipper");
				flipperFlag = 1;
				setIconFlag = 1;
			}
			else
			{
				flipperFlag2 = 1;
				setIconFlag = 0;
			}
			
			try {
		        Thread.sleep(300);
			}
			catch (InterruptedException e) {
			    e.printStackTrace();
			}
			
			iconLoaderStopped = 0;
			setCalendar(year, month);
		}
		
		else if(v == talkBtn)
		{
			// Both footer buttons send the selected date in the y-m-d form without padding to
			// their screens.
			Intent intent = new Intent(this, anniversary5.class);
			intent.putExtra("date",
					String.format("%d-%d-%d", year, month+1, day));
			startActivity(intent);
		}
		
		else if(v == spotBtn)
		{
			Intent intent = new Intent(this, anniversary4.class);
			intent.putExtra("date",
					String.format("%d-%d-%d", year, month+1, day));
			startActivity(intent);
		}
		
		else
		{
			// Walks only the cells that hold a day, from startDay-1 to startDay+lastDay-2. Each
			// cell is either highlighted as the tapped one or reset to the plain background.
			selectDay = 0;
			for(int i = startDay-1; i<lastDay+startDay-1; i++)
			{
				if(v==days[i])
				{
					days[i].setBackgroundResource(R.drawable.fang2);
					// selectDate comes from the date array that the icon loader fills day by day.
					selectDate = date[i-startDay+1];
					selectDay = i;
					
					// The cell index is turned back into a day number. Example: startDay 4 (the
					// 1st is a Wednesday) and tapped cell 5 give day 5-4+2 = 3, and the list is
					// loaded for that date.
					day = i-startDay+2;
					int m = (month+1);
					String date = (year) + "-" + m + "-" + (i-startDay+2);
					getEventList(date);
				}
				else
					days[i].setBackgroundResource(R.drawable.calendar_bg6_day);
			}
			
			// Resetting the cells above also cleared today's highlight, so it is restored when
			// today is in the shown month.
			if(todayInMonth == 1)
			{
				days[nowDay2].setBackgroundResource(R.drawable.calendar_today);
			}
		}
	}
	
	protected void setEventIcon(final int year, final int month, final int lastDay)
	{
		// The loader keeps the arrays of its own month, as setCalendar replaces the fields for
		// the next one while the loop may still run.
		final String[] date = this.date;
		final LinearLayout[] daysDetail = this.daysDetail;
		// Created here on the UI thread, so runnables posted from the loader thread update the
		// views there.
		mHandler = new Handler();
    	runnable = new Runnable(){
	        public void run(){
	        	// One request per day, in order. The loop ends when the month changes, on an empty
	        	// reply, or, for this loader only, when flipperFlag is set.
	        	for(int i = 0; i < lastDay; i++)
	        	{
	        		// return, unlike break, skips the setIconFlag assignment after the loop.
	        		if(flipperFlag != 0)
	        			return;
	        			
		        	// iconLoaderStopped is set only on this exit, before any request for the day
		        	// is made.
		        	if(anniversary.this.month != month)
		        	{
	        			iconLoaderStopped = 1;
		        		break;
		        	}
		        	
		        	HashMap<String, String> map = new HashMap();
			        
			        map.put("action", "18");
			        map.put("token", pref.getString("token", ""));
			        map.put("uid", pref.getString("uid", ""));
			        map.put("date", String.format("%d-%d-%d", year, month+1, i+1));
			        
			        // The date string for day i+1 is recorded in the loader's own copy of the date
			        // array, and a day tap reads it as selectDate.
			        date[i] = String.format("%d-%d-%d", year, month+1, i+1);
			        
			        // With no "url" stored in preferences, the request falls back to the fixed
			        // address given here.
			        String json = network.doPost(pref.getString("url", "https://calendar-service.example/api/index.php/ServiceController/getServiceName"), map);
			        
			        // An empty reply is treated as a network failure: the alert runs on the UI
			        // thread and the loop stops, so the remaining days get no icons.
			        if(json.equals(""))
			        {
			        	mHandler.post(new Runnable(){
	    					public void run(){
	    						network.showNetworkAlert(anniversary.this);
	    					}
	    				});
	    				break;
			        }
				    
			        String res = network.JsonParse(json, "resault");
			        
			        // A "-1" result leaves this day's icons blank and moves on to the next day.
			        if(res.equals("-1"))
			        {
			        }
			        else
			        {
				        if(anniversary.this.month != month)
				        {
			        		break;
				        }
				        // Each key is used only when its parse does not give "error". Icon ids
				        // above 0 set the first and second event images, and ids outside 1 to 16
				        // leave the image unchanged.
				        if(!network.JsonParse(json, "icon1").equals("error"))
					    {
							final int icon1 = Integer.parseInt(network.JsonParse(json, "icon1"));
							if(icon1 >0)
							{
								final ImageView img = (ImageView)daysDetail[i].findViewById(R.id.eventimg1);
								mHandler.post(new Runnable(){
			    					public void run(){
			    						setIconDrawable(icon1, img);
			    					}
			    				});
							}
					    }
				  
			        if(anniversary.this.month != month)
			        {
		        		break;
			        }
				  
				  if(!network.JsonParse(json, "icon2").equals("error"))
				    {
						final int icon2 = Integer.parseInt(network.JsonParse(json, "icon2"));
						if(icon2 >0)
						{
							final ImageView img = (ImageView)daysDetail[i].findViewById(R.id.eventimg2);
							mHandler.post(new Runnable(){
		    					public void run(){
									setIconDrawable(icon2, img);
								}
		    				});
						}
				    }
				  
				  if(anniversary.this.month != month)
			        {
		        		break;
			        }
				  
				  // Unlike the icons, chat and spot show their marker when the value is exactly 0.
				  if(!network.JsonParse(json, "chat").equals("error"))
				  {
					  final int chat = Integer.parseInt(network.JsonParse(json, "chat"));
					  if(chat == 0)
					  {
						  final ImageView img = (ImageView)daysDetail[i].findViewById(R.id.chatimg);
						  mHandler.post(new Runnable(){
	    					  public void run(){
	    						  img.setImageResource(R.drawable.blue);
	    					  }
	    				  });
					  }
				  } 
				  
				  if(anniversary.this.month != month)
			        {
		        		break;
			        }
				  
				  if(!network.JsonParse(json, "spot").equals("error"))
				  {
					  final int spot = Integer.parseInt(network.JsonParse(json, "spot"));
					  if(spot == 0)
					  {						  
						  final ImageView img = (ImageView)daysDetail[i].findViewById(R.id.spotimg);
						  mHandler.post(new Runnable(){
	    					  public void run(){
	    						  img.setImageResource(R.drawable.pinkd);
	    					  }
	    				  });
					  }
				  }
			  }
          }
	      // Reached after the loop ends or a break, so the next setCalendar starts the second
	      // loader unless a month step toggles the flag first.
	      setIconFlag = 1;
        }
      };
    thread = new Thread(runnable);
    thread.start();
	}
	
	/**
	 * Works like setEventIcon but posts its icons through mHandler3 and ignores flipperFlag, so it
	 * stops only on a month change or an empty reply. On finishing it sets setIconFlag to 0, which
	 * hands the next run back to the first loader.
	 */
	protected void setEventIcon2(final int year, final int month, final int lastDay)
	{
		final String[] date = this.date;
		final LinearLayout[] daysDetail = this.daysDetail;
		mHandler3 = new Handler();
    	runnable3 = new Runnable(){
		public void run(){
		  for(int i = 0; i < lastDay; i++)
		  {			  
			  // This loader does not set iconLoaderStopped when it stops on a month change.
			  if(anniversary.this.month != month)
			  {
				  break;
			  }
			  
			  HashMap<String, String> map = new HashMap();
		        
		        map.put("action", "18");
		        map.put("token", pref.getString("token", ""));
		        map.put("uid", pref.getString("uid", ""));
		        map.put("date", String.format("%d-%d-%d", year, month+1, i+1));
		        
		        date[i] = String.format("%d-%d-%d", year, month+1, i+1);
		        
		        String json = network.doPost(pref.getString("url", "https://calendar-service.example/api/index.php/ServiceController/getServiceName"), map);
		      
		        if(json.equals(""))
		        {
		        	// The network alert here is posted through mHandler, the Handler made by the
		        	// first loader, not mHandler3.
		        	mHandler.post(new Runnable(){
    					public void run(){
    						network.showNetworkAlert(anniversary.this);
    					}
    				});
    				break;
		        }
			    
		        String res = network.JsonParse(json, "resault");
		        
			        if(res.equals("-1"))
			        {
			        }
			        else
			        {
				        if(anniversary.this.month != month)
				        {
			        		break;
				        }
				        if(!network.JsonParse(json, "icon1").equals("error"))
					    {
							final int icon1 = Integer.parseInt(network.JsonParse(json, "icon1"));
							if(icon1 >0)
							{
								final ImageView img = (ImageView)daysDetail[i].findViewById(R.id.eventimg1);
								mHandler3.post(new Runnable(){
			    					public void run(){
			    						setIconDrawable(icon1, img);
			    					}
			    				});
							}
					    }
				  
			        if(anniversary.this.month != month)
			        {
		        		break;
			        }
				  
				  if(!network.JsonParse(json, "icon2").equals("error"))
				    {
						final int icon2 = Integer.parseInt(network.JsonParse(json, "icon2"));
						if(icon2 >0)
						{
							final ImageView img = (ImageView)daysDetail[i].findViewById(R.id.eventimg2);
							mHandler3.post(new Runnable(){
		    					public void run(){
									setIconDrawable(icon2, img);
								}
		    				});
						}
				    }
				  
				  if(anniversary.this.month != month)
			        {
		        		break;
			        }
				  
				  if(!network.JsonParse(json, "chat").equals("error"))
				  {
					  final int chat = Integer.parseInt(network.JsonParse(json, "chat"));
					  if(chat == 0)
					  {
						  final ImageView img = (ImageView)daysDetail[i].findViewById(R.id.chatimg);
						  mHandler3.post(new Runnable(){
	    					  public void run(){
	    						  img.setImageResource(R.drawable.blue);
	    					  }
	    				  });
					  }
				  } 
				  
				  if(anniversary.this.month != month)
			        {
		        		break;
			        }
				  
				  if(!network.JsonParse(json, "spot").equals("error"))
				  {
					  final int spot = Integer.parseInt(network.JsonParse(json, "spot"));
					  if(spot == 0)
					  {
						  final ImageView img = (ImageView)daysDetail[i].findViewById(R.id.spotimg);
						  mHandler3.post(new Runnable(){
	    					  public void run(){
	    						  img.setImageResource(R.drawable.pinkd);
	    					  }
	    				  });
					  }
				  }
			  }
     }
	      // Handing back to the first loader happens only through this line, so the next
	      // setCalendar starts setEventIcon.
	      setIconFlag = 0;
        }
      };
    thread3 = new Thread(runnable3);
    thread3.start();
	}
	
	/**
	 * Sets the small event image for ids 1 to 16. Any other id leaves the view as it was.
	 */
	protected void setIconDrawable(int iconId, ImageView img)
	{
		switch(iconId)
		{
		case 1:
			img.setImageResource(R.drawable.event_1_small);
			break;
		case 2:
			img.setImageResource(R.drawable.event_2_small);
			break;
		case 3:
			img.setImageResource(R.drawable.event_3_small);
			break;
		case 4:
			img.setImageResource(R.drawable.event_4_small);
			break;
		case 5:
			img.setImageResource(R.drawable.event_5_small);
			break;
		case 6:
			img.setImageResource(R.drawable.event_6_small);
			break;
		case 7:
			img.setImageResource(R.drawable.event_7_small);
			break;
		case 8:
			img.setImageResource(R.drawable.event_8_small);
			break;
		case 9:
			img.setImageResource(R.drawable.event_9_small);
			break;
		case 10:
			img.setImageResource(R.drawable.event_10_small);
			break;
		case 11:
			img.setImageResource(R.drawable.event_11_small);
			break;
		case 12:
			img.setImageResource(R.drawable.event_12_small);
			break;
		case 13:
			img.setImageResource(R.drawable.event_13_small);
			break;
		case 14:
			img.setImageResource(R.drawable.event_14_small);
			break;
		case 15:
			img.setImageResource(R.drawable.event_15_small);
			break;
		case 16:
			img.setImageResource(R.drawable.event_16_small);
			break;
		}
	}
	
	/**
	 * Returns the drawable for event ids 1 to 16 and null for any other id. getEventList uses it
	 * for each list row, while setIconDrawable does the same mapping straight onto a view.
	 */
	protected Drawable setEventIcon(int iconId)
	{
		Drawable d = null;
		switch(iconId)
		{
		case 1:
			d = getResources().getDrawable(R.drawable.event_1_small);
			break;
		case 2:
			d = getResources().getDrawable(R.drawable.event_2_small);
			break;
		case 3:
			d = getResources().getDrawable(R.drawable.event_3_small);
			break;
		case 4:
			d = getResources().getDrawable(R.drawable.event_4_small);
			break;
		case 5:
			d = getResources().getDrawable(R.drawable.event_5_small);
			break;
		case 6:
			d = getResources().getDrawable(R.drawable.event_6_small);
			break;
		case 7:
			d = getResources().getDrawable(R.drawable.event_7_small);
			break;
		case 8:
			d = getResources().getDrawable(R.drawable.event_8_small);
			break;
		case 9:
			d = getResources().getDrawable(R.drawable.event_9_small);
			break;
		case 10:
			d = getResources().getDrawable(R.drawable.event_10_small);
			break;
		case 11:
			d = getResources().getDrawable(R.drawable.event_11_small);
			break;
		case 12:
			d = getResources().getDrawable(R.drawable.event_12_small);
			break;
		case 13:
			d = getResources().getDrawable(R.drawable.event_13_small);
			break;
		case 14:
			d = getResources().getDrawable(R.drawable.event_14_small);
			break;
		case 15:
			d = getResources().getDrawable(R.drawable.event_15_small);
			break;
		case 16:
			d = getResources().getDrawable(R.drawable.event_16_small);
			break;
		}
		return d;
	}
	/**
	 * Redraws the grid for the given year and 0-based month and updates the header. It sets
	 * lastDay, startDay, daysDetail, date and the today fields, then starts one icon loader. It
	 * must run on the UI thread, since it changes views and creates the loaders' Handlers there.
	 */
	protected void setCalendar(int year, int month)
	{
		yearView.setText(Integer.toString(year));
		monthView.setText(Integer.toString(month+1));

		// A fresh Calendar is set to the 1st of the month, so DAY_OF_WEEK gives the weekday of day
		// 1 and getActualMaximum gives the month length, for example 29 for February 2024.
		cal = Calendar.getInstance();
		cal.set(year, month, 1);
		
		int i;
		for(i = 0; i < 42; i++)
			days[i].removeAllViews();
		
		int week = cal.get(Calendar.DAY_OF_WEEK);
		lastDay = cal.getActualMaximum(Calendar.DATE);

		// New views are inflated for each day. Old loaders keep their own daysDetail, so their
		// late posts update views that are no longer shown.
		daysDetail = new LinearLayout[lastDay];
		TextView[] d = new TextView[lastDay];
		
		for(i = 0; i < lastDay; i++)
		{
			daysDetail[i] = (LinearLayout)inflater.inflate(R.layout.calender_day, null);
			
			d[i] = (TextView)daysDetail[i].findViewById(R.id.day);
		}
		
		// Day 1 is placed by the switch below, and days 2 to lastDay by the loop after it.
		d[0].setText(Integer.toString(1));
		startDay = 0;
		// DAY_OF_WEEK 1 is Sunday, so day 1 goes into column week-1 of the first row and is red
		// only when it falls on a Sunday.
		switch(week)
		{
		case 1:
			startDay = 1;
			days[0].addView(daysDetail[0]);
			d[0].setTextColor(Color.RED);
			break;
		case 2:
			startDay = 2;
			days[1].addView(daysDetail[0]);
			break;
		case 3:
			startDay = 3;
			days[2].addView(daysDetail[0]);
			break;
		case 4:
			startDay = 4;
			days[3].addView(daysDetail[0]);
			break;
		case 5:
			startDay = 5;
			days[4].addView(daysDetail[0]);
			break;
		case 6:
			startDay = 6;
			days[5].addView(daysDetail[0]);
			break;
		case 7:
			startDay = 7;
			days[6].addView(daysDetail[0]);
			break;
		}
		
		int j = startDay;
		this.todayInMonth = 0;
		// Clears the previous today highlight before this month is drawn. todayInMonth records whether
		// today falls in this month.
		days[nowDay2].setBackgroundResource(R.drawable.calendar_bg6_day);
		// Day i+1 goes into cell startDay+i-1, which is j. Its text is red when that cell index is
		// a multiple of 7, the Sunday column. Example: startDay 4 puts day 5 in cell 7, which is
		// red.
		for(i = 1; i<lastDay; i++)
		{
			d[i].setText(Integer.toString(i+1));
			
			if((startDay+i-1)%7 == 0)
				d[i].setTextColor(Color.RED);
			
			days[j].addView(daysDetail[i]);
			
			// Today sits in cell startDay+now_day-2. nowDay2 keeps that cell so day taps and the
			// next rebuild can restore or reset it.
			if(todayInMonth == 0 && year == now_year && month == now_month)
			{
				// Example: startDay 4 and today the 10th give cell 4+10-2 = 12.
				days[startDay+now_day-2].setBackgroundResource(R.drawable.calendar_today);
				nowDay2 = startDay+now_day-2;
				todayInMonth = 1;
			}
			
			j++;
		}
		
		// The last day sits in cell startDay+lastDay-2. It is below 35 exactly when lastDay <
		// 37-startDay, and then the sixth row is empty and detached. Example: a 30-day month
		// starting on Sunday (startDay 1) gives 30 < 36, so the row is removed.
		if(lastDay < 37 - startDay)
		{
			allWeek.removeView(bottomWeek);
			removeWeekFlag = 1;
		}
		
		// The row is added back only if an earlier call removed it, so it is never added twice.
		// Example: a 31-day month starting on Saturday gives 31 >= 30 and needs the sixth row.
		if(lastDay >= 37 - startDay && removeWeekFlag == 1)
		{
			allWeek.addView(bottomWeek);
			removeWeekFlag = 0;
		}
		
		if(mTimer != null)
			mTimer.cancel();

		// A new array of lastDay entries for the loader to fill. Any older loader writes only into
		// the array it copied.
		date = new String[lastDay];
		
		// Clears the stop flag of the loader that is about to start, then starts it with this
		// month, so it can stop once the month field moves on.
		if(setIconFlag == 1)
		{
			flipperFlag = 0;
			setEventIcon2(year, month, lastDay);
		}
		else
		{
			flipperFlag2 = 0;
			setEventIcon(year, month, lastDay);
		}
	}
	
	/**
	 * Loads the events for a date string in the y-m-d form on a worker thread. The list is emptied
	 * first, the reply is parsed into the parallel arrays, and a new adapter is posted to the UI
	 * thread. A reply of "-1" leaves the list empty.
	 */
	private void getEventList(final String date)
	{
		// Created on the calling UI thread, so both posts below update the list there.
		mHandler2 = new Handler();
        new Thread(new Runnable() {
		    @Override
		    public void run() {
		    	
		       	final List<eventStatus> eventlist = new ArrayList();
		    	
		    	HashMap<String, String> map = new HashMap();
		    	
		    	map.put("action", "17");
		        map.put("token", pref.getString("token", ""));
		        map.put("uid", pref.getString("uid", ""));
		        map.put("max", "50");
		        map.put("date", date);
		    	
		        // Clears the list before the request, so the rows from the last date do not stay
		        // on screen while this one loads.
		        mHandler2.post(new Runnable(){
					public void run(){
				        List<eventStatus> eventlist = new ArrayList();
						eventAdapter adapter = new eventAdapter(getApplicationContext(), eventlist);
			            listView.setAdapter(adapter);
					}
				});
				
		        // Unlike the icon loaders, this request falls back to an empty url when none is
		        // stored.
		        String json = network.doPost(pref.getString("url", ""), map);
		        
		        // An empty reply has no "resault" and fails in the JSONObject constructor below,
		        // which shows the network alert.
		        String res = network.JsonParse(json,"resault");
		        try{

		        	if(!res.equals("-1"))
		        	{
		        		JSONObject jsonroot = new JSONObject(json);
		        		// The reply is an object whose events sit under the keys "0", "1", and so
		        		// on. Parsing stops at the first missing key, so a gap ends the list.
		        		for(int i=0; jsonroot.has(Integer.toString(i)); i++)
		        		{
		        			JSONObject jsoncontent = jsonroot.getJSONObject(Integer.toString(i));
		        			eventStatus event = new eventStatus();
		        			
		        			event.setEventDate(jsoncontent.getString("tskstime"));
		        			Log.d("tskstime", jsoncontent.getString("tskstime"));
		        			Log.d("tsketime", jsoncontent.getString("tsketime"));
		        			Log.d("tskdate", jsoncontent.getString("tskdate"));
		        			Log.d("tskedate", jsoncontent.getString("tskedate"));
		        			Log.d("stateDayDate", jsoncontent.getString("stateDayDate"));
		        			
		        			// Index i of every array matches row i of the adapter built below.
		        			// Only the first n entries are overwritten, and later entries keep
		        			// values from an earlier, longer list.
		        			ids[i] = jsoncontent.getString("tskid");
		        			dates[i] = jsoncontent.getString("tskdate");
		        			times[i] = jsoncontent.getString("tskstime");
		        			times2[i] = jsoncontent.getString("tsketime");
		        			alldays[i] = jsoncontent.getString("tskallday");
		        			titles[i] = jsoncontent.getString("tsktitle");
		        			locals[i] = jsoncontent.getString("tsklocal");
		        			memos[i] = jsoncontent.getString("tskmemo");
		        			icons[i] = jsoncontent.getString("tskicon");
		        			mods[i] = jsoncontent.getString("tskmod");
		        			enddates[i] = jsoncontent.getString("tskedate");
		        			stateDayDate[i] = jsoncontent.getString("stateDayDate");
		        			uid[i] = jsoncontent.getString("tskuid");
		        			
		        			event.setEventName(jsoncontent.getString("tsktitle"));
		        			// The icon id is parsed as an int, so a non-numeric "tskicon" throws
		        			// NumberFormatException, which the JSONException handler does not
		        			// catch.
		        			int eventIconId = Integer.parseInt(jsoncontent.getString("tskicon"));
		        			event.setEventIcon(setEventIcon(eventIconId));
		        			event.setMod(jsoncontent.getString("tskmod"));
		        			eventlist.add(event);
		        		}
		        		mHandler2.post(new Runnable(){
		    				public void run(){
		    					eventAdapter adapter = new eventAdapter(getApplicationContext(), eventlist);
					            listView.setAdapter(adapter);
		    				}
		        		});
		        	}
		        
		        } catch (JSONException e) {
		        	// Any JSON error, including an empty reply, ends the load with the network
		        	// alert, posted through the loaders' mHandler, and the list stays empty.
		        	e.printStackTrace();
		        	
		        	mHandler.post(new Runnable(){
    					public void run(){
    						network.showNetworkAlert(anniversary.this);
    					}
    				});
					return;
				}
		    }
		  }).start();
		
		
	}
	
	/**
	 * Rebuilds the four menu items on every open, with ids 0 to 3 that onOptionsItemSelected
	 * switches on.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
	    super.onPrepareOptionsMenu(menu);
	    menu.clear();
	    menu.add(0, 0, 0, getString(R.string.Menu_4)).setIcon(android.R.drawable.ic_menu_rotate);
		menu.add(0, 1, 0, getString(R.string.setting_1)).setIcon(android.R.drawable.ic_menu_manage);
	    menu.add(0, 2, 0, getString(R.string.Menu_2)).setIcon(android.R.drawable.ic_menu_edit);
	    menu.add(0, 3, 0, getString(R.string.Menu_7)).setIcon(android.R.drawable.ic_menu_revert);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Refresh: toggles the loader choice the same way a month step does, then rebuilds the
		// same month.
		case 0:
			if(setIconFlag == 0)
			{
				flipperFlag = 1;
				setIconFlag = 1;
			}
			else
			{
				flipperFlag2 = 1;
				setIconFlag = 0;
			}
			setCalendar(year, month);
			break;

		// Opens settings with request code 2.
		case 1: {
			//setting
			Intent intent1 = new Intent(this, setting2.class);
			startActivityForResult(intent1, 2);
			break;
		}
		// Opens the add screen with the shown year, the 1-based month and the selected day.
		case 2:
			Intent intent = new Intent(this, anniversary2.class);
			intent.putExtra("year", year);
			intent.putExtra("month", month+1);
			intent.putExtra("day", day);
			startActivity(intent);
			break;
		// Home: clears the selection and jumps to today's month. The day field keeps its old
		// value.
		case 3:
			//home
			days[selectDay].setBackgroundResource(R.drawable.calendar_bg6_day);
			
			year = now_year;
			month = now_month;
			setCalendar(now_year, now_month);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * While the all-day box is checked, the two time fields are removed from the start and end
	 * rows, and they are added back when it is unchecked.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView == isAllDay)
        {
            if(isAllDay.isChecked())
            {
                startEdit.removeView(timeEdit1);
                endEdit.removeView(timeEdit2);
            }
            else if(!isAllDay.isChecked())
            {
                startEdit.addView(timeEdit1);
                endEdit.addView(timeEdit2);
            }
        }
	}
	
	/**
	 * Intercepts the back key with a confirm dialog. Confirming returns RESULT_OK with the
	 * IS_ALL_FINISH extra and finishes, and cancelling does nothing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			new AlertDialog.Builder(anniversary.this)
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
            .create().show();
			// Returning true consumes the back key, so the dialog is shown once rather than again
			// from onBackPressed.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Shows the same exit confirmation for back events that do not come through onKeyDown.
	 */
	public void onBackPressed()
	{
		new AlertDialog.Builder(anniversary.this)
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
        .create().show();
	}
	
	/**
	 * Set to 1 by the first loader when it stops on a month change, and reset to 0 before each
	 * month step.
	 */
	int iconLoaderStopped=0;

	/**
	 * A horizontal swipe on a day cell or the calendar layout changes month. The finger must move
	 * more than a third of the display width between down and up, for example 240 px on a 720 px
	 * wide display. Unlike the arrows, the swipe does not pause before rebuilding.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN)
	    {
	         lastTouchX = event.getX();
	    } 
	    else if (event.getAction() == MotionEvent.ACTION_UP) 
	    {
	         // A swipe to the right shows the previous month, with the same steps as the previous
	         // arrow.
	         if (event.getX() - lastTouchX > displayWidth/3) 
	         {
	        	 Log.d("up1","up1");
	        	 flipper.setInAnimation(inFromLeftAnimation);
	 			 flipper.setOutAnimation(outToRightAnimation);
	 			 flipper.showPrevious();
	 			 
	 			days[selectDay].setBackgroundResource(R.drawable.calendar_bg6_day);
	 				
	 			month--;
	 			
	 			if(month < 0)
	 			{
	 				month = 11;
	 				year--;
	 			}
	 			
	 			List<eventStatus> eventlist = new ArrayList();
				eventAdapter adapter = new eventAdapter(getApplicationContext(), eventlist);
	            listView.setAdapter(adapter);
				
				if(setIconFlag == 0)
				{
					Log.d("flipper", "flipper");
					flipperFlag = 1;
					setIconFlag = 1;
				}
				else
				{
					flipperFlag2 = 1;
					setIconFlag = 0;
				}
	 			
	 			iconLoaderStopped = 0;
	 			setCalendar(year, month);
	         }
	          else if (lastTouchX - event.getX() > displayWidth/3) 
		         {
			        // A swipe to the left shows the next month, with the same steps as the next
			        // arrow.
			        flipper.setInAnimation(inFromRightAnimation);
					flipper.setOutAnimation(outToLeftAnimation);
					flipper.showNext();
					
					days[selectDay].setBackgroundResource(R.drawable.calendar_bg6_day);
					
					month++;
					if(month > 11)
					{
						month = 0;
						year++;
					}
					
					List<eventStatus> eventlist = new ArrayList();
					eventAdapter adapter = new eventAdapter(getApplicationContext(), eventlist);
		            listView.setAdapter(adapter);
	
					if(setIconFlag == 0)
					{
						Log.d("flipper", "flipper");
						flipperFlag = 1;
						setIconFlag = 1;
					}
					else
					{
						flipperFlag2 = 1;
						setIconFlag = 0;
					}
					
					iconLoaderStopped = 0;
					setCalendar(year, month);
		         }
	    }
		// Returning false leaves the event unconsumed, so taps on day cells still reach onClick.
		return false;
	}
	
}
