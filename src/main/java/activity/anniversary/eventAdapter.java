/*
 * Fills event list rows from eventStatus items, reusing recycled rows. Each row gets an icon
 * drawable, a date and a name, then a lock icon and background chosen from the item's mod value.
 * showNetworkAlert is a standalone helper that shows a one-button alert.
 */
package activity.anniversary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.dorvalio.app.cydalin.R;

class eventAdapter extends ArrayAdapter<eventStatus> {
	
	private LayoutInflater inflater;
	
	public eventAdapter(Context context, List<eventStatus> objects) {
		super(context, 0, objects);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		
			// A new row is inflated only when there is no recycled one; otherwise the previous
			// row's views are overwritten below.
			if (view == null) {
				view = inflater.inflate(R.layout.eventlist, null);
			}

			eventStatus item = getItem(position);
			if (item != null) {
				
				if( item != null){
					
					   ImageView eventIcon = (ImageView) view.findViewById(R.id.event_icon);
				       if (eventIcon != null) {
				    	   eventIcon.setImageDrawable(item.getEventIcon());
				       }
					   
				       TextView eventDate = (TextView) view.findViewById(R.id.event_date);
				       if (eventDate != null) {
				    	   eventDate.setText(item.getEventDate());
				       }
					       
				       TextView eventName = (TextView) view.findViewById(R.id.event_name);
				       if (eventName != null) {
				    	   eventName.setText(item.getEventName());
				       }
					 
				       ImageView lockImg = (ImageView) view.findViewById(R.id.lock);
				       
				       LinearLayout back = (LinearLayout) view.findViewById(R.id.back);
				       
				       // back is changed only inside this check, and getMod must be non-null.
				       // Because rows are recycled, a mod other than "0" or "1" keeps the lock
				       // alpha and background from the row's previous item.
				       if (lockImg != null) {
				    	   
				    	   // mod "0" hides the lock and uses a white background. mod "1" shows the
				    	   // lock and uses the pale #F8F8FF background. Any other mod changes neither.
				    	   if(item.getMod().equals("0")){
				    	   
				    		   lockImg.setAlpha(0);
				    		      back.setBackgroundColor(Color.WHITE);
				    		   
				    	   }else if(item.getMod().equals("1")){
				    	
				    		   lockImg.setAlpha(255);
				    		      back.setBackgroundColor(Color.parseColor("#F8F8FF"));
				    	   }
				       
				       }
				      
				}
				
			}

		return view;
	}
	
	/**
	 * Builds the alert from the dialog_1 title and the dialog_2 message. The context must be able
	 * to host a dialog, such as an Activity, and OK only dismisses it.
	 */
	public static void showNetworkAlert(Context context){
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
   		alertDialog.setTitle(context.getString(R.string.dialog_1));
   		alertDialog.setMessage(context.getString(R.string.dialog_2));
   		alertDialog.setPositiveButton("OK",
                   new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
                       }
                   });

   		alertDialog.create().show();
   		
	}
	
}
