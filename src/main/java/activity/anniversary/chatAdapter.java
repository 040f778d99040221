/*
 * Builds one chat bubble row per chatStatus: a partner layout when chatWho is 1, a self layout
 * when it is 0, each filled with text, date, face and an optional picture. For those two values a
 * fresh row is inflated on every call. The recycled convertView is returned only for a null item
 * or another chatWho value.
 */
package activity.anniversary;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.Cydalin.CydalinActivity;

import java.util.List;

import jp.co.dorvalio.app.cydalin.R;

public class chatAdapter extends ArrayAdapter<chatStatus> {
	
	/**
	 * The constructor passes 0 as the layout resource to ArrayAdapter, because getView inflates
	 * its own layouts.
	 */
	private LayoutInflater inflater;
	int displayWidth;
	int displayHeight;
	
	public chatAdapter(Context context, List<chatStatus> objects) {
		super(context, 0, objects);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
			// This fallback row is what comes back when the item is null or chatWho is neither 0
			// nor 1.
			if (view == null) {
				view = inflater.inflate(R.layout.self_chat, null);
			}

			chatStatus item = getItem(position);
			if (item != null) {
				
				if( item.getChatWho() == 1){
					// message from the partner
					view = inflater.inflate(R.layout.partner_chat, null);
					
					LinearLayout back = (LinearLayout)view.findViewById(R.id.back);
					// Partner rows get a transparent background on their back container.
					back.setBackgroundColor( Color.TRANSPARENT );
					
				       TextView chatDetail = (TextView) view.findViewById(R.id.partner_detail);
				       chatDetail.setTypeface( CydalinActivity.t );
				       if (chatDetail != null) {
				    	   chatDetail.setText(item.getChatDetail());
				       }
				 	    
					       
				       TextView chatDate = (TextView) view.findViewById(R.id.partner_date);
				       chatDate.setTypeface( CydalinActivity.t );
				       if (chatDate != null) {
				    	   chatDate.setText(item.getChatDate());
				       }
					       
				       ImageView chatFace = (ImageView) view.findViewById(R.id.partner_face);
				       if (chatFace != null) {
				    	   chatFace.setImageDrawable(item.getChatFace());
				       }
				       
				       ImageView chatImg = (ImageView) view.findViewById(R.id.partner_pict);
				       // A picture gets a fixed 100 by 100 pixel size with a 20 pixel left and 10
				       // pixel bottom margin. Without one, the layout's own params remain.
				       if( item.getChatImg() != null ){
				    	   
				    	   LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				    			LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
				    	   
				    	   param.height = 100;
				    	   param.width = 100;
				    	   
				    	   param.leftMargin = 20;
				    	   param.bottomMargin = 10;
				    	   chatImg.setLayoutParams(param);
						
				       }
				       if (chatImg != null) {
				    	   // A null bitmap clears the image view.
				    	   chatImg.setImageBitmap(item.getChatImg());
				       }
				       
				}else if( item.getChatWho() == 0){
					// own message
					view = inflater.inflate(R.layout.self_chat, null);

					   		TextView chatDetail = (TextView) view.findViewById(R.id.self_detail);
					   		chatDetail.setTypeface( CydalinActivity.t );
				       if (chatDetail != null) {
				    	   chatDetail.setText(item.getChatDetail());
				       }
					       
				       TextView chatDate = (TextView) view.findViewById(R.id.self_date);
				       chatDate.setTypeface( CydalinActivity.t );
				       if (chatDate != null) {
				    	   chatDate.setText(item.getChatDate());
				       }
					       
				       ImageView chatFace = (ImageView) view.findViewById(R.id.self_face);
				       if (chatFace != null) {
				    	   chatFace.setImageDrawable(item.getChatFace());
				       }
				       
				       ImageView chatImg = (ImageView) view.findViewById(R.id.self_pict);
				       if( item.getChatImg() != null ){
				    	   
				    	   LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				    			LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
				    	   
				    	   param.height = 100;
				    	   param.width = 100;
				    	   
				    	   // Own pictures use a 30 pixel left margin instead of the partner's 20;
				    	   // the size and bottom margin are the same.
				    	   param.leftMargin = 30;
				    	   param.bottomMargin = 10;
				    	   chatImg.setLayoutParams(param);
					       
				       }
				       if (chatImg != null) {
				    	   chatImg.setImageBitmap(item.getChatImg());
				       }

				   }

			}

		return view;
	}	
}
