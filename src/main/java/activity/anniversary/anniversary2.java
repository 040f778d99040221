/*
 * Runs a screen for creating or editing an anniversary entry. It fills its fields from the
 * launching intent's extras, lets the user pick dates, times and an icon, checks that the start is
 * not after the end, and posts the entry to a server. onCreate builds one date dialog and one time
 * dialog, and each serves both the start and the end field. onClick sets dateEditFlag or
 * timeEditFlag before it shows a dialog, and the dialog callback reads that flag to choose which
 * field and strings to update. The save branch reads those strings, posts a map from a background
 * thread and handles the reply on the main thread through a Handler.
 */
package activity.anniversary;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.Cydalin.BaseActivity;
import app.Rennomex.network.network;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import jp.co.dorvalio.app.cydalin.R;

/**
 * This activity is its own click and checked-change listener, so every tap and the all-day toggle
 * arrive in onClick and onCheckedChanged below.
 */
public class anniversary2 extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	/**
	 * Server id of the entry being edited, posted as tskid; it stays empty for a new entry.
	 */
	String id = "";
	EditText titleEdit;
	EditText spotEdit;
	EditText detailEdit;
	EditText dateEdit1;
	EditText dateEdit2;
	EditText timeEdit1;
	EditText timeEdit2;
	DatePickerDialog datePickerDialog;
	Dialog timeDialog;
	TextView header1;
	TextView header2;
	SharedPreferences pref;
	ImageView icon;
	float density;
	LinearLayout startEdit;
	LinearLayout endEdit;
	/**
	 * Start and end as parsed Dates, written by the date callback and again by the save branch,
	 * which compares them.
	 */
	Date date1;
	Date date2;
	/**
	 * Dates as yyyy-MM-dd text without the weekday tag the fields show; endDate stays empty until
	 * an enddate extra or a pick sets it.
	 */
	String startDate = "";
	String endDate = "";
	/**
	 * startTime/endTime decide whether save may proceed and feed the range check;
	 * startTime2/endTime2 are the values posted. The time dialog or the stime/etime extras set
	 * both pairs together.
	 */
	String startTime = "";
	String endTime = "";
	String startTime2 = "";
	String endTime2 = "";
	/**
	 * Tell the shared date and time dialogs which field to update; onClick sets them just before
	 * it shows a dialog.
	 */
	int timeEditFlag;
	int dateEditFlag;
	/**
	 * Icon number, posted as tskicon; setIcon draws only 1 to 16.
	 */
	int iconFlag;
	int day;
	int month;
	int year;
	int mYear;
	int mMonth;
	int mDay;
	CheckBox isAllDay;
	CheckBox isShare;
	LinearLayout iconChoiceLayout;
	TimePicker timePicker;
	LayoutInflater inflater;
	LinearLayout edit_layout;
	Button saveBtn;
	Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // A window feature must be requested before setContentView, which comes further down.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	WindowManager windowmanager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    	this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	Display disp = windowmanager.getDefaultDisplay();
    	inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	displayWidth = disp.getWidth();
    	displayHeight = disp.getHeight();
    	// Ratio of height to width, not a screen density: a 1920 by 1080 display gives about 1.78.
    	density = (float)displayHeight/displayWidth;

    	setContentView(R.layout.anniversary_new);

    	// Supplies the token and uid that go into the post and the uid compared with the uid
    	// extra.
    	pref = getSharedPreferences("Cydalin",MODE_PRIVATE);

		iconChoiceLayout=(LinearLayout)findViewById(R.id.iconChoiceLayout);
		iconChoiceLayout.setOnClickListener(this);
    	icon = (ImageView)findViewById(R.id.event_icon);
    	icon.setOnClickListener(this);


		dateEdit1=(EditText)findViewById(R.id.start_year);
		dateEdit1.setOnClickListener(this);
		// Not focusable, so a tap opens a picker instead of the keyboard.
		dateEdit1.setFocusable(false);
		dateEdit2=(EditText)findViewById(R.id.end_year);
		dateEdit2.setOnClickListener(this);
		dateEdit2.setFocusable(false);
		timeEdit1=(EditText)findViewById(R.id.start_time);
		timeEdit1.setOnClickListener(this);
		timeEdit1.setFocusable(false);
		timeEdit2=(EditText)findViewById(R.id.end_time);
		timeEdit2.setOnClickListener(this);
		timeEdit2.setFocusable(false);

		startEdit=(LinearLayout)findViewById(R.id.start_edit);
		endEdit=(LinearLayout)findViewById(R.id.end_edit);

		isAllDay = (CheckBox)findViewById(R.id.check_allday);
		// The listener is registered before the extras are read, so setting all-day from an extra
		// below already runs onCheckedChanged.
		isAllDay.setOnCheckedChangeListener(this);
		isShare = (CheckBox)findViewById(R.id.isShare);

		header1 = (TextView)findViewById(R.id.text1);
		header1.setText(getString(R.string.Anniversary2_0));
		header2 = (TextView)findViewById(R.id.text20);
		
		titleEdit=(EditText)findViewById(R.id.anniversary_title_edit);
		detailEdit=(EditText)findViewById(R.id.anniversary_detail_edit);
		spotEdit=(EditText)findViewById(R.id.anniversary_spot_edit);

		saveBtn = (Button)findViewById(R.id.barbtn);
		saveBtn.setOnClickListener(this);
		
		//1 = start
		//2 = end
		dateEditFlag=0;
		timeEditFlag=0;
		// Icon 1 is used unless the icon extra or the icon picker changes it.
		iconFlag=1;
		
		Intent intent = getIntent();

		//年月日の取得
		int year = intent.getIntExtra("year", 0);
		int month = intent.getIntExtra("month", 0);
		int day = intent.getIntExtra("day",0);
		// A yyyy-MM-dd date extra overrides the three ints; if parsing fails, the ints are kept
		// and only the trace is printed.
		String date = intent.getStringExtra("date");
		if(date!=null)
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date d1 = dateFormat.parse(date);
				Calendar cal = Calendar.getInstance();
				cal.setTime(d1);
				year=cal.get(Calendar.YEAR);
				// Calendar months start at 0, so 1 is added to keep month 1-based like the int
				// extra.
				month=cal.get(Calendar.MONTH)+1;
				day=cal.get(Calendar.DAY_OF_MONTH);
			} catch (ParseException e1)
			{
				e1.printStackTrace();
			}
		}
		//もしきているデータが編集なら...
		if(intent.getStringExtra("title")!=null){
			titleEdit.setText(intent.getStringExtra("title"));
			header1.setText(getString(R.string.anniversary_new_0));
			header2.setText(getString(R.string.Menu_5));
		}
		if(intent.getStringExtra("local")!=null)
		{
			spotEdit.setText(intent.getStringExtra("local"));
		}
		if(intent.getStringExtra("memo")!=null)
		{
			detailEdit.setText(intent.getStringExtra("memo"));
		}
		if(intent.getStringExtra("icon")!=null)
		{
			// Integer.parseInt throws NumberFormatException on non-numeric text, and nothing here
			// catches it.
			iconFlag=Integer.parseInt(intent.getStringExtra("icon"));
			setIcon(iconFlag);
		}
		if(intent.getStringExtra("enddate")!=null){
			// The field shows the date with the eweek text appended, while endDate keeps only the
			// date for parsing and posting.
			dateEdit2.setText(intent.getStringExtra("enddate")+intent.getStringExtra("eweek"));
			endDate = intent.getStringExtra("enddate");
		}
		if(intent.getStringExtra("allday")!=null)
		{
			// "0" means all-day, the same coding that tskallday uses in the post.
			if(intent.getStringExtra("allday").equals("0"))
			{
				// Because the listener is already set, this removes both time fields and clears
				// startTime and endTime.
				isAllDay.setChecked(true);
			}
			else
			{
				// setChecked fires no listener when the state does not change, so an unchecked box
				// does not add the time fields a second time.
				isAllDay.setChecked(false);
			}
		}
		// These are read after the all-day extra, so they are not undone by the clearing that the
		// listener does.
		if(intent.getStringExtra("stime") != null){
			timeEdit1.setText(intent.getStringExtra("stime"));
			startTime = intent.getStringExtra("stime");
			startTime2 = startTime;
		}
		if(intent.getStringExtra("etime")!=null){
			timeEdit2.setText(intent.getStringExtra("etime"));
			endTime = intent.getStringExtra("etime");
			endTime2 = endTime;
		}
		if(intent.getStringExtra("mod")!=null)
		{
			// "0" means shared, matching tskmod in the post.
			if(intent.getStringExtra("mod").equals("0"))
			{
				isShare.setChecked(true);
			}
			else
			{
				isShare.setChecked(false);
			}
		}
		if(intent.getStringExtra("uid")!=null)
		{
			// When the entry's uid differs from the stored uid, the share box is shown but cannot
			// be changed.
			if(!pref.getString("uid", "").equals(intent.getStringExtra("uid")))
			{
				isShare.setEnabled(false);
			}
		}
		if(intent.getStringExtra("id")!=null)
		{
			id = intent.getStringExtra("id");
		}
		//カレンダー

		mYear=year;
		mMonth=month;
		mDay=day;



		Calendar c=Calendar.getInstance();
		// Turns the 1-based month back into Calendar's 0-based month.
		c.set(year, month-1, day);
		String w = getWeek(c);
		String eventDate = year+"/"+month+"/"+day+w;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// startDate keeps only yyyy-MM-dd; the field adds the weekday tag from getWeek, such as
		// (TUE).
		startDate = sdf.format(c.getTime());
		dateEdit1.setText(startDate+w);

		
		//DatePicker		
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;

				Calendar c=Calendar.getInstance();
				c.set(year, monthOfYear, dayOfMonth);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String w = getWeek(c);
				String eventDate = year+"/"+(monthOfYear+1)+"/"+dayOfMonth+w;
				// dateEditFlag, set in onClick, picks which field and which date string this pick
				// updates.
				if(dateEditFlag == 1)
				{
					startDate = sdf.format(c.getTime());
					dateEdit1.setText(startDate+w);
				}
				else if(dateEditFlag == 2)
				{
					endDate = sdf.format(c.getTime());
					dateEdit2.setText(endDate+w);
				}
                
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                
				try {
					// Both strings are parsed after every pick; while endDate is still empty the
					// second parse throws, so date2 keeps its earlier value and only the trace is
					// printed.
					date1=format.parse(startDate);
					date2=format.parse(endDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
                datePickerDialog.dismiss();
            }
        };
		// Opens on the start date, with month-1 because the picker's months are 0-based.
		datePickerDialog = new DatePickerDialog(
                this,
                listener,
                year,
                (month-1),
                day);
		
		//TimePicker
		timeDialog = new Dialog(this);
        // The picker and the OK button both come from the timepicker layout inside this dialog.
        timeDialog.setContentView(R.layout.timepicker);

        final Button btnOK = (Button) timeDialog.findViewById(R.id.btnOK);
        timePicker = (TimePicker) timeDialog.findViewById(R.id.timePicker1);
        // In 24-hour view getCurrentHour gives 0 to 23, so no AM/PM handling is needed.
        timePicker.setIs24HourView(true);
        timeDialog.setTitle("");
        
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three strings are built from one pick. s (H:m, such as 9:5) is what gets posted.
                // s1 (H:mm, such as 9:05) is shown in the field. s2 (H:m, the form of an edit's
                // stime and etime extras) is used in the range check on save.
                StringBuilder s = new StringBuilder()
                        .append(timePicker.getCurrentHour()).append(":")
                        .append(timePicker.getCurrentMinute());
                StringBuilder s1 = new StringBuilder();
                // Only the shown text pads minutes under 10: hour 14 and minute 7 show as 14:07.
                if(Integer.parseInt(timePicker.getCurrentMinute().toString())<10)
                {
	                s1.append(timePicker.getCurrentHour()).append(":")
	                .append("0").append(timePicker.getCurrentMinute());
                }
                else
                {
	                s1.append(timePicker.getCurrentHour()).append(":")
	                .append(timePicker.getCurrentMinute());                	
                }
                StringBuilder s2 = new StringBuilder()
                .append(timePicker.getCurrentHour()).append(":")
                .append(timePicker.getCurrentMinute());
                // timeEditFlag, set in onClick, picks the start or the end field.
                if(timeEditFlag==1)
                {
                	timeEdit1.setText(s1);
                	startTime = s2.toString();
                	startTime2 = s.toString();
                }
                else if(timeEditFlag==2)
                {
                	timeEdit2.setText(s1);
                	endTime = s2.toString();
                	endTime2 = s.toString();
                }
                timeDialog.dismiss();
                
            }
        });
               
	}
	
	int startDay;
	LinearLayout[] days;
	int removeWeekFlag;
	TextView yearView;
	TextView monthView;
	LinearLayout allWeek;
	LinearLayout layout;
	LinearLayout bottomWeek;
    int lastDay;
    int now_year;
    int now_month;
    int selectDay;
    int nowDay2;
	int now_day;
	
    Dialog dateDialog;
    DatePicker datePicker;
    int f;
    LinearLayout[] daysDetail;
	LinearLayout iconchoice_layout;
	int displayHeight;
	int displayWidth;
	ImageView beforeMonth;
	ImageView nextMonth;
	Calendar cal;
	ViewFlipper viewFlipper;

    /**
     * Maps Calendar.DAY_OF_WEEK to a tag such as (MON) that is appended to shown dates; the empty
     * default is returned only if no case matches.
     */
    private String getWeek(Calendar c)
    {
		String w = "";
		switch(c.get(Calendar.DAY_OF_WEEK)){
		case Calendar.SUNDAY:
			w="(SUN)";
			break;
		case Calendar.MONDAY:
			w="(MON)";
			break;
		case Calendar.TUESDAY:
			w="(TUE)";
			break;
		case Calendar.WEDNESDAY:
			w="(WED)";
			break;
		case Calendar.THURSDAY:
			w="(THU)";
			break;
		case Calendar.FRIDAY:
			w="(FRI)";
			break;
		case Calendar.SATURDAY:
			w="(SAT)";
			break;
		}
		return w;
    }
    
    /**
     * Date and time fields set their flag and open the shared dialog, the icon row asks
     * anniversary3 for a result, and the save button either posts or shows an alert.
     */
    @Override
	public void onClick(View v) {
    	if(v==dateEdit1){
			dateEditFlag=1;
			datePickerDialog.show();
		}	
    	else if(v==dateEdit2){
			dateEditFlag=2;
			datePickerDialog.show();
		}	
		else if(v==timeEdit1)
		{
			timeEditFlag=1;
			timeDialog.show();
		}
		else if(v==timeEdit2)
		{
			timeEditFlag=2;
			timeDialog.show();
		}
		else if(v==iconChoiceLayout)
		{
			// Request code 0 is the one onActivityResult checks for.
			Intent i = new Intent(anniversary2.this,anniversary3.class);
			startActivityForResult(i,0);
		}
		else if(v==saveBtn&&(isAllDay.isChecked()||(!startTime.equals("")&&!endTime.equals(""))))
		{
			// The button stays disabled during the post and the alerts below, and it is re-enabled
			// at the end of this branch, or after the reply when a post was sent.
			saveBtn.setEnabled(false);
			// An empty title shows the Anniversary2_4 alert instead of posting.
			if(!titleEdit.getText().toString().equals("")){

				// Timed entries are compared as date plus time in yyyy-MM-dd-H:m form, such as the
				// start date followed by -9:5.
				String s = startDate+"-"+startTime;
				String e = endDate+"-"+endTime; 
				// comp starts at 1, so a failed parse, such as an empty endDate, counts as start
				// after end and blocks the post.
				int comp=1;
				SimpleDateFormat format;
				if(isAllDay.isChecked())
				{
					s = startDate;
					e = endDate;
					format = new SimpleDateFormat("yyyy-MM-dd");
				}
				else
				{
					// startTime and endTime come from the picker, or in an edit from the stime and
					// etime extras, both in H:m form.
					if(id.equals(""))
					{
						format = new SimpleDateFormat("yyyy-MM-dd-H:m");
					}
					else
					{
						format = new SimpleDateFormat("yyyy-MM-dd-H:m");
					}
				}

				try {
					date1=format.parse(s);
					date2=format.parse(e);
					// compareTo gives -1, 0 or 1: a start of 9:5 and an end of 10:0 on one day
					// give -1, and equal values give 0, and both are posted.
					comp=date1.compareTo(date2);
					Log.d("date1",Integer.toString(date1.compareTo(date2)));
				} catch (ParseException e1) {
					e1.printStackTrace();
				} 

				// Only a start that is not after the end is posted; otherwise the Anniversary2_5
				// alert shows.
				if(comp<1){
					final HashMap<String,String> map = new HashMap<String,String>();
					// Action 19 is sent with the stored token and uid.
					map.put("action","19");
					map.put("token",pref.getString("token", ""));
					map.put("uid",pref.getString("uid", ""));
					map.put("tskid",id);
					map.put("tskdate",startDate);
					if(isAllDay.isChecked()){
						// tskallday is 0 for all-day and 1 for timed, and the times are sent empty
						// when the entry is all-day.
						map.put("tskallday","0");	
						map.put("tskstime","");
						map.put("tsketime","");
					} else {
						map.put("tskallday","1");
						// The posted times are the startTime2/endTime2 strings from the time
						// dialog or from the extras.
						map.put("tskstime",startTime2);
						map.put("tsketime",endTime2);
					}
					map.put("tsktitle",titleEdit.getText().toString());
					map.put("tsklocal",spotEdit.getText().toString());		
					map.put("tskmemo",detailEdit.getText().toString());
					map.put("tskicon",Integer.toString(iconFlag));
					if(isShare.isChecked())
					{
						map.put("tskmod","0");
					}
					else
					{
						map.put("tskmod","1");
					}
					map.put("enddate",endDate);
					Log.d("tsktitle",titleEdit.getText().toString());
					Log.d("tskspot",spotEdit.getText().toString());
					Log.d("tskmemo",detailEdit.getText().toString());
					Log.d("action","19");
					Log.d("tskid",id);
					Log.d("tskdate",startDate);
					Log.d("tskstime",startTime2);
					Log.d("tsketime",endTime2);
					
					// The post runs on its own thread; its reply is handled back on the main thread,
					// where the button is enabled again.
					mHandler = new Handler();
					new Thread(new Runnable() {
						public void run() {
							// The map is final so this runnable can capture it.
							final String result =  network.doPost("https://service.example/api/index.php/ServiceController/getServiceName", map);
							mHandler.post(new Runnable(){
								public void run() {
									Toast toast = Toast.makeText(anniversary2.this, result, Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									// A resault value of "0" in the reply means success; any other
									// value shows the network alert.
									if(network.JsonParse(result, "resault").equals("0")){
										// 確認ダイアログ
						            	AlertDialog.Builder alertDlg = new AlertDialog.Builder(anniversary2.this);
						            	alertDlg.setTitle(getString(R.string.Anniversary2_1));
						            	alertDlg.setMessage(getString(R.string.Anniversary2_2));
						            	alertDlg.setPositiveButton(getString(R.string.Anniversary2_3), new DialogInterface.OnClickListener() {
						            	@Override
						            	public void onClick(DialogInterface dialog, int which) {
						            		Intent intent = new Intent();
						            		// The caller gets RESULT_OK with IS_ALL_FINISH, and
						            		// the activity finishes only after the user confirms.
						            		intent.putExtra("IS_ALL_FINISH", "YES_ALL_FINISH");
						            		setResult(RESULT_OK, intent);
						            		finish();
						            	}
						            	});	
						            	AlertDialog dialog = alertDlg.create();
						            	dialog.show();
									}
									else
									{
										network.showNetworkAlert(anniversary2.this);
									}
									saveBtn.setEnabled(true);
								}
							});
						}
					}).start();
					// Returns so the button stays disabled until the reply runs.
					return;
				}else{
					network.showNoTitleAlert(getString(R.string.Anniversary2_5), this);
				}
			}else{
				network.showNoTitleAlert(getString(R.string.Anniversary2_4), this);
			}
			saveBtn.setEnabled(true);
		}
		else if(v==saveBtn&&(!isAllDay.isChecked()||startTime.equals("")||!endTime.equals("")))
		{	
			network.showNoTitleAlert(getString(R.string.Anniversary2_6), this);
		}
	}
    
    /**
     * Shows the small drawable for icons 1 to 16; any other number leaves the current image
     * unchanged.
     */
    private void setIcon(int iconFlag)
    {
    	switch(iconFlag)
    	{
    	case 1:
    		icon.setImageResource(R.drawable.event_1_small);
    		break;
    	case 2:
    		icon.setImageResource(R.drawable.event_2_small);
    		break;	
    	case 3:
    		icon.setImageResource(R.drawable.event_3_small);
    		break;
    	case 4:
    		icon.setImageResource(R.drawable.event_4_small);
    		break;
    	case 5:
    		icon.setImageResource(R.drawable.event_5_small);	
    		break;
    	case 6:
    		icon.setImageResource(R.drawable.event_6_small);
    		break;
    	case 7:
    		icon.setImageResource(R.drawable.event_7_small);
    		break;
    	case 8:
    		icon.setImageResource(R.drawable.event_8_small);	    		
    		break;
    	case 9:
    		icon.setImageResource(R.drawable.event_9_small);	    		
    		break;
    	case 10:
    		icon.setImageResource(R.drawable.event_10_small);	    		
    		break;
    	case 11:
    		icon.setImageResource(R.drawable.event_11_small);
    		break;
    	case 12:
    		icon.setImageResource(R.drawable.event_12_small);
    		break;
    	case 13:
    		icon.setImageResource(R.drawable.event_13_small);	
    		break;
    	case 14:
    		icon.setImageResource(R.drawable.event_14_small);
    		break;
    	case 15:
    		icon.setImageResource(R.drawable.event_15_small);
    		break;
    	case 16:
    		icon.setImageResource(R.drawable.event_16_small);
    		break;
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Takes the icon chosen in anniversary3 from its int extra "icon"; a missing extra gives
    	// 0, which setIcon ignores, though iconFlag still becomes 0 and is posted.
    	if ( requestCode==0 && resultCode==RESULT_OK ) {
          	Bundle extras = data.getExtras();
          	iconFlag=extras.getInt("icon");
          	setIcon(iconFlag);
    	}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Only the all-day box is handled here.
		if(buttonView==isAllDay)
		{
			if(isAllDay.isChecked())
			{
				// Removing the time fields also clears startTime and endTime, so after unchecking,
				// both times must be picked again before save goes on.
				startEdit.removeView(timeEdit1);
				endEdit.removeView(timeEdit2);
				startTime="";
				endTime="";
			}
			else if(!isAllDay.isChecked())
			{
				// addView with no index puts each field back at the end of its row.
				startEdit.addView(timeEdit1);
				endEdit.addView(timeEdit2);						
			}
		}
		
		
	}

}
