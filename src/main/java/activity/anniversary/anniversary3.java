/*
 * Shows a grid of 16 selectable icons and hands the chosen one back to the screen that opened it.
 * onCreate reads the display size, inflates the iconchoice layout and registers this activity as
 * the click listener on all 16 buttons and their 16 surrounding layouts. One onClick handles all
 * 32 views. It records which button was pressed in iconFlag and moves the checkbox background to
 * that button's layout. After a short pause it returns the number as the "icon" extra with
 * RESULT_OK. Every click, even one on a layout rather than a button, ends the activity.
 */
package activity.anniversary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import app.Cydalin.BaseActivity;

import java.util.Calendar;

import jp.co.dorvalio.app.cydalin.R;

public class anniversary3 extends BaseActivity implements OnClickListener{
	
	//Render
	LayoutInflater inflater;
	int flipperFlag;
	
	//Display
	int displayWidth;
	int displayHeight;
	float density;
	
	//layout
	LinearLayout layout;
	LinearLayout allWeek;
	LinearLayout bottomWeek;
	LinearLayout[] days;
	LinearLayout[] daysDetail;
	LinearLayout iconchoice_layout;
	int lastDay;
	int removeWeekFlag;
	
	//icon
	ImageButton iconBtn1;
	ImageButton iconBtn2;
	ImageButton iconBtn3;
	ImageButton iconBtn4;
	ImageButton iconBtn5;
	ImageButton iconBtn6;
	ImageButton iconBtn7;
	ImageButton iconBtn8;
	ImageButton iconBtn9;
	ImageButton iconBtn10;
	ImageButton iconBtn11;
	ImageButton iconBtn12;
	ImageButton iconBtn13;
	ImageButton iconBtn14;
	ImageButton iconBtn15;
	ImageButton iconBtn16;
	
	LinearLayout iconLayout1;
	LinearLayout iconLayout2;
	LinearLayout iconLayout3;
	LinearLayout iconLayout4;
	LinearLayout iconLayout5;
	LinearLayout iconLayout6;
	LinearLayout iconLayout7;
	LinearLayout iconLayout8;
	LinearLayout iconLayout9;
	LinearLayout iconLayout10;
	LinearLayout iconLayout11;
	LinearLayout iconLayout12;
	LinearLayout iconLayout13;
	LinearLayout iconLayout14;
	LinearLayout iconLayout15;
	LinearLayout iconLayout16;
	LinearLayout iconChoiceLayout;
	
	//edit
	LinearLayout startEdit;
	LinearLayout endEdit;
	CheckBox isAllDay;
	LinearLayout edit_layout;	
	int timeEditFlag;
	int dateEditFlag;
	
	EditText dateEdit1;
	EditText timeEdit1;
	EditText dateEdit2;
	EditText timeEdit2;
	
	Dialog timeDialog;
	Dialog dateDialog;
	DatePicker datePicker;
	TimePicker timePicker;
	
	//callender
	Calendar cal;
	TextView yearView;
	TextView monthView;
	int now_day;
	int now_month;
	int now_year;
	
	//Animation
	Animation outToLeftAnimation;
	Animation outToRightAnimation;
	Animation inFromLeftAnimation;
	Animation inFromRightAnimation;
	
	//session
	SharedPreferences pref;	
	
	//Button
	Button barBtn;
	Button loginBtn;
	Button resetBtn;
	
	//date
	int year;
	int month;
	int day;
	int startDay;
	int nowDay2;
	/**
	 * Number of the chosen icon, 1 to 16, set only by onClick when one of the buttons is pressed.
	 * Until then it holds the int default 0, and that 0 is the value returned.
	 */
	int iconFlag;
	int selectDay;
	int flag;
	
	ViewFlipper viewFlipper;
	ImageView beforeMonth;
	ImageView nextMonth;
	
			@Override  
		    protected void onCreate(Bundle savedInstanceState) {  
		        super.onCreate(savedInstanceState);  
		        
		        // Keeps the soft keyboard hidden while this screen is shown, since nothing on it
		        // takes text input through the keyboard.
		        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		        // Android requires requestWindowFeature to be called before any content is set, so
		        // this must stay above setContentView. Moving it later throws at runtime.
		        requestWindowFeature(Window.FEATURE_NO_TITLE);
		        
		        WindowManager windowmanager     =   (WindowManager)getSystemService(WINDOW_SERVICE);
		        Display         disp            =   windowmanager.getDefaultDisplay();
		        // The inflater comes from the application context rather than the activity.
		        inflater                        =   (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        
		        //端末の横幅と縦幅を取得する
		        displayWidth          =   disp.getWidth();
		        displayHeight         =   disp.getHeight();
		        
		        //diaplayHeightとdisplayWidthの比から端末のピクセル密度を判断する
		        density               =   (float) displayHeight / displayWidth;
		        
		        // Every findViewById call below depends on this layout being set first. Without it
		        // the lookups return null and the setOnClickListener calls throw.
		        setContentView(R.layout.iconchoice);
		        
		        // Opens the private preferences file "Cydalin", the same file the spot and talk
		        // screens read token, uid and pid from.
		        pref = this.getSharedPreferences("Cydalin", MODE_PRIVATE);  
		        
		        // Each button reports to onClick, which identifies it by comparing the view
		        // reference, so a button added here also needs its own branch there.
		        iconBtn1	=	(ImageButton)findViewById(R.id.iconBtn1);
		        iconBtn1.setOnClickListener(this);
		        iconBtn2	=	(ImageButton)findViewById(R.id.iconBtn2);
		        iconBtn2.setOnClickListener(this);
		        iconBtn3	=	(ImageButton)findViewById(R.id.iconBtn3);
		        iconBtn3.setOnClickListener(this);
		        iconBtn4	=	(ImageButton)findViewById(R.id.iconBtn4);
		        iconBtn4.setOnClickListener(this);
		        iconBtn5	=	(ImageButton)findViewById(R.id.iconBtn5);
		        iconBtn5.setOnClickListener(this);
		        iconBtn6	=	(ImageButton)findViewById(R.id.iconBtn6);
		        iconBtn6.setOnClickListener(this);
		        iconBtn7	=	(ImageButton)findViewById(R.id.iconBtn7);
		        iconBtn7.setOnClickListener(this);
		        iconBtn8	=	(ImageButton)findViewById(R.id.iconBtn8);
		        iconBtn8.setOnClickListener(this);
		        iconBtn9	=	(ImageButton)findViewById(R.id.iconBtn9);
		        iconBtn9.setOnClickListener(this);
		        iconBtn10	=	(ImageButton)findViewById(R.id.iconBtn10);
		        iconBtn10.setOnClickListener(this);
		        iconBtn11	=	(ImageButton)findViewById(R.id.iconBtn11);
		        iconBtn11.setOnClickListener(this);
		        iconBtn12	=	(ImageButton)findViewById(R.id.iconBtn12);
		        iconBtn12.setOnClickListener(this);
		        iconBtn13	=	(ImageButton)findViewById(R.id.iconBtn13);
		        iconBtn13.setOnClickListener(this);
		        iconBtn14	=	(ImageButton)findViewById(R.id.iconBtn14);
		        iconBtn14.setOnClickListener(this);
		        iconBtn15	=	(ImageButton)findViewById(R.id.iconBtn15);
		        iconBtn15.setOnClickListener(this);
		        iconBtn16	=	(ImageButton)findViewById(R.id.iconBtn16);
		        iconBtn16.setOnClickListener(this);
		        
		        // The layouts are registered too. A tap on a layout matches none of onClick's
		        // button branches, so it changes no highlight and returns whatever iconFlag
		        // already holds.
		        iconLayout1 = (LinearLayout)findViewById(R.id.iconLayout1);
		        iconLayout1.setOnClickListener(this);
		        iconLayout2 = (LinearLayout)findViewById(R.id.iconLayout2);
		        iconLayout2.setOnClickListener(this);
		        iconLayout3 = (LinearLayout)findViewById(R.id.iconLayout3);
		        iconLayout3.setOnClickListener(this);
		        iconLayout4 = (LinearLayout)findViewById(R.id.iconLayout4);
		        iconLayout4.setOnClickListener(this);
		        iconLayout5 = (LinearLayout)findViewById(R.id.iconLayout5);
		        iconLayout5.setOnClickListener(this);
		        iconLayout6 = (LinearLayout)findViewById(R.id.iconLayout6);
		        iconLayout6.setOnClickListener(this);
		        iconLayout7 = (LinearLayout)findViewById(R.id.iconLayout7);
		        iconLayout7.setOnClickListener(this);
		        iconLayout8 = (LinearLayout)findViewById(R.id.iconLayout8);
		        iconLayout8.setOnClickListener(this);
		        iconLayout9 = (LinearLayout)findViewById(R.id.iconLayout9);
		        iconLayout9.setOnClickListener(this);
		        iconLayout10 = (LinearLayout)findViewById(R.id.iconLayout10);
		        iconLayout10.setOnClickListener(this);
		        iconLayout11 = (LinearLayout)findViewById(R.id.iconLayout11);
		        iconLayout11.setOnClickListener(this);
		        iconLayout12 = (LinearLayout)findViewById(R.id.iconLayout12);
		        iconLayout12.setOnClickListener(this);
		        iconLayout13 = (LinearLayout)findViewById(R.id.iconLayout13);
		        iconLayout13.setOnClickListener(this);
		        iconLayout14 = (LinearLayout)findViewById(R.id.iconLayout14);
		        iconLayout14.setOnClickListener(this);
		        iconLayout15 = (LinearLayout)findViewById(R.id.iconLayout15);
		        iconLayout15.setOnClickListener(this);
		        iconLayout16 = (LinearLayout)findViewById(R.id.iconLayout16);
		        iconLayout16.setOnClickListener(this);
		    }

			/**
			 * Compares v by identity with each button in turn and acts on the first match. For
			 * example, a tap on iconBtn7 sets iconFlag to 7 and highlights iconLayout7. The code
			 * after the chain runs for every view, matched or not.
			 */
			public void onClick(View v) {
				if(v == iconBtn1){
					iconFlag=1;
					// The clear has to come before the highlight. In the reverse order
					// setNullBackground would wipe the checkbox just applied.
					setNullBackground();
					iconLayout1.setBackgroundResource(R.drawable.checkbox);
				}else if(v == iconBtn2){
					iconFlag=2;
					setNullBackground();
					iconLayout2.setBackgroundResource(R.drawable.checkbox);
				}else if(v == iconBtn3){
					iconFlag=3;
					setNullBackground();
					iconLayout3.setBackgroundResource(R.drawable.checkbox);
				}else if(v == iconBtn4){
					iconFlag=4;
					setNullBackground();
					iconLayout4.setBackgroundResource(R.drawable.checkbox);
				}else if(v == iconBtn5){
					iconFlag=5;
					setNullBackground();
					iconLayout5.setBackgroundResource(R.drawable.checkbox);
				}else if(v == iconBtn6){
					iconFlag=6;
					setNullBackground();
					iconLayout6.setBackgroundResource(R.drawable.checkbox);
				}else if(v == iconBtn7){
					iconFlag=7;
					setNullBackground();
					iconLayout7.setBackgroundResource(R.drawable.checkbox);
				}else if(v == iconBtn8){
					iconFlag=8;
					setNullBackground();
					iconLayout8.setBackgroundResource(R.drawable.checkbox);
				}else if(v == iconBtn9){
					iconFlag=9;
					setNullBackground();
					iconLayout9.setBackgroundResource(R.drawable.checkbox);
				}else if(v == iconBtn10){
					iconFlag=10;
					setNullBackground();
					iconLayout10.setBackgroundResource(R.drawable.checkbox);
				}else if(v == iconBtn11){
					iconFlag=11;
					setNullBackground();
					iconLayout11.setBackgroundResource(R.drawable.checkbox);
				}else if(v == iconBtn12){
					iconFlag=12;
					setNullBackground();
					iconLayout12.setBackgroundResource(R.drawable.checkbox);
				}else if(v == iconBtn13){
					iconFlag=13;
					setNullBackground();
					iconLayout13.setBackgroundResource(R.drawable.checkbox);
				}else if(v == iconBtn14){
					iconFlag=14;
					setNullBackground();
					iconLayout14.setBackgroundResource(R.drawable.checkbox);
				}else if(v == iconBtn15){
					iconFlag=15;
					setNullBackground();
					iconLayout15.setBackgroundResource(R.drawable.checkbox);
				}else if(v == iconBtn16){
					iconFlag=16;
					setNullBackground();
					iconLayout16.setBackgroundResource(R.drawable.checkbox);
				}
				
				// The 300 ms pause runs on the thread that delivered the click and comes before
				// the result is set. An interruption only prints the stack trace and the code
				// carries on.
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The caller receives the icon number under the key "icon". For iconBtn12 the
				// extra is 12, and for a layout tap before any button press it is 0.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("icon", iconFlag);
				//添加信息，向前一个页面传递数据
				intent.putExtras(bundle);
				// The result is set before finish so that the caller gets RESULT_OK together with
				// this intent when the activity closes.
				anniversary3.this.setResult(Activity.RESULT_OK,intent);
				anniversary3.this.finish();
				
			}
			
			/**
			 * Removes the background from all 16 layouts, so at most one of them shows the
			 * checkbox after onClick sets a new one.
			 */
			private void setNullBackground(){
				iconLayout1.setBackgroundDrawable(null);
				iconLayout2.setBackgroundDrawable(null);
				iconLayout3.setBackgroundDrawable(null);
				iconLayout4.setBackgroundDrawable(null);
				iconLayout5.setBackgroundDrawable(null);
				iconLayout6.setBackgroundDrawable(null);
				iconLayout7.setBackgroundDrawable(null);
				iconLayout8.setBackgroundDrawable(null);
				iconLayout9.setBackgroundDrawable(null);
				iconLayout10.setBackgroundDrawable(null);
				iconLayout11.setBackgroundDrawable(null);
				iconLayout12.setBackgroundDrawable(null);
				iconLayout13.setBackgroundDrawable(null);
				iconLayout14.setBackgroundDrawable(null);
				iconLayout15.setBackgroundDrawable(null);
				iconLayout16.setBackgroundDrawable(null);
			}
	}
