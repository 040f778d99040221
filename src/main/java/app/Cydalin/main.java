/*
 * Builds the five-tab screen and keeps a Localytics session open while the screen is visible.
 * onCreate inflates a separate tab_item_h indicator for each tab, then sets its icon selector and
 * label and points its content at an activity. The tabs are Talk, spot, anniversary, memo and
 * Featured, in that order. The session is opened and uploaded at creation, reopened in onResume,
 * and closed then uploaded in onPause.
 */
package app.Cydalin;

import activity.anniversary.anniversary;
import activity.spot.spot;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.localytics.android.LocalyticsSession;

import jp.co.dorvalio.app.cydalin.R;

public class main extends BaseTabActivity implements TabHost.OnTabChangeListener {
    static final int FP = ViewGroup.LayoutParams.FILL_PARENT;
    static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
    String f;
    public static TextView new_talk;
    int tab;
    
    ImageView defaultImage;
    
    SharedPreferences pref;
    
    int flag2=0;
    int m=0;
    
    /**
     * The session is created only in onCreate, which the activity lifecycle runs before onResume
     * and onPause use it.
     */
    private LocalyticsSession localyticsSession;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView on the next line, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//タイトル非表示
        setContentView(R.layout.main);

        // The session is given the application context rather than this activity.
        localyticsSession = new LocalyticsSession(this.getApplicationContext(),"YOUR_LOCALYTICS_APP_KEY");
        // The session is opened before upload is called on it.
        localyticsSession.open();
        localyticsSession.upload();
        final TabHost tabHost=getTabHost();
        // Each tab inflates its own indicator because a view can have only one parent; adding the
        // same view to two tabs would throw.
        View tabIndicator=LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_item_h, null);
        ImageView iconView=(ImageView)tabIndicator.findViewById(R.id.tab_item_icon);
        iconView.setImageResource(R.drawable.icon_selector1);
        TextView textView=(TextView)tabIndicator.findViewById(R.id.tab_item_text);
        textView.setText(R.string.menu_1);
         // The tag "Talk" identifies the tab and is the name onTabChanged receives when it is
         // selected.
         TabHost.TabSpec talk=tabHost.newTabSpec("Talk") 
                 .setIndicator(tabIndicator);              
         // Tab content is an activity intent, so the tab host runs Talk inside this tab.
         talk.setContent(new Intent().setClass(getApplicationContext(), Talk.class)); 
         tabHost.addTab(talk);
         
         View tabIndicator2=LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_item_h, null);
         ImageView iconView2=(ImageView)tabIndicator2.findViewById(R.id.tab_item_icon);
         iconView2.setImageResource(R.drawable.icon_selector2);
         TextView textView2=(TextView)tabIndicator2.findViewById(R.id.tab_item_text);
         textView2.setText(R.string.menu_2);
         TabHost.TabSpec spot=tabHost.newTabSpec("spot") 
                 .setIndicator(tabIndicator2);              
         spot.setContent(new Intent(getApplicationContext(), spot.class)); 
         tabHost.addTab(spot);
         
         View tabIndicator3=LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_item_h, null);
         ImageView iconView3=(ImageView)tabIndicator3.findViewById(R.id.tab_item_icon);
         iconView3.setImageResource(R.drawable.icon_selector3);
         TextView textView3=(TextView)tabIndicator3.findViewById(R.id.tab_item_text);
         textView3.setText(R.string.menu_3);
         TabHost.TabSpec anniversary=tabHost.newTabSpec("anniversary") 
                 .setIndicator(tabIndicator3);              
         // This intent is built from the activity itself, while the other tabs use the application
         // context.
         anniversary.setContent(new Intent(this, anniversary.class)); 
         tabHost.addTab(anniversary);
         
         View tabIndicator4=LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_item_h, null);
         ImageView iconView4=(ImageView)tabIndicator4.findViewById(R.id.tab_item_icon);
         iconView4.setImageResource(R.drawable.icon_selector4);
         TextView textView4=(TextView)tabIndicator4.findViewById(R.id.tab_item_text);
         textView4.setText(R.string.menu_4);
         TabHost.TabSpec memo=tabHost.newTabSpec("memo") 
                 .setIndicator(tabIndicator4);              
         memo.setContent(new Intent(getApplicationContext(), memo.class)); 
         tabHost.addTab(memo);
         
         View tabIndicator5=LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_item_h, null);
         ImageView iconView5=(ImageView)tabIndicator5.findViewById(R.id.tab_item_icon);
         iconView5.setImageResource(R.drawable.icon_selector5);
         TextView textView5=(TextView)tabIndicator5.findViewById(R.id.tab_item_text);
         textView5.setText(R.string.menu_5);
         TabHost.TabSpec featured=tabHost.newTabSpec("Featured") 
                 .setIndicator(tabIndicator5);              
         featured.setContent(new Intent(getApplicationContext(), featured.class)); 
         tabHost.addTab(featured);
        
        // Index 0 is the Talk tab, the first one added.
        tabHost.setCurrentTab(0);
        
    	// The listener is registered after the tabs are added and tab 0 is selected, so none of
    	// those setup steps call onTabChanged.
    	tabHost.setOnTabChangedListener(this);
        
    }
    public void onDestroy(){
    	super.onDestroy();
    	// Resets CydalinActivity.launch to false once this screen is destroyed.
    	CydalinActivity.launch=false;
    }
    
    /**
     * The method receives the tag of the newly selected tab, such as "spot" or "memo"; the body
     * does nothing with it.
     */
    public void onTabChanged(String name) {
    
    }
    public void onResume(){
    	super.onResume();
    	// The session is reopened here because onPause closes it whenever the screen leaves the
    	// foreground.
    	localyticsSession.open();
    }
    public void onPause(){
    	super.onPause();
    	// The session is closed first, then upload is called.
    	localyticsSession.close();
    	localyticsSession.upload();
    }
}
