/*
 * Fills spot list rows from spotStatus items, reusing recycled rows. Each row shows the name
 * rendered from HTML, the date, the comment and an optional bitmap. The image view's layout params
 * are reset on every call, so a recycled row never keeps a previous item's image size.
 */
package activity.anniversary;

import android.content.Context;
import android.text.Html;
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

class spotAdapter extends ArrayAdapter<spotStatus> {
	
	private LayoutInflater inflater;
	
	public spotAdapter(Context context, List<spotStatus> objects) {
		super(context, 0, objects);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
			if (view == null) {
				view = inflater.inflate(R.layout.spot_list, null);
			}

			spotStatus item = getItem(position);
			if (item != null) {
				
				   TextView spotName = (TextView) view.findViewById(R.id.spot_name);
				   spotName.setTypeface( CydalinActivity.t );
			       if (spotName != null) {
			    	   // Html.fromHtml turns markup in the name into styled text, so a tag such as
			    	   // <b> shows as formatting rather than literally.
			    	   spotName.setText(Html.fromHtml(item.getSpotName()));
			       }
			       

			       TextView date = (TextView) view.findViewById(R.id.spot_date);
			       date.setTypeface( CydalinActivity.t );
			       if (date != null) {
			    	   date.setText(item.getDate());
			       }
				       

			       TextView comment = (TextView) view.findViewById(R.id.spot_comment);
			       comment.setTypeface( CydalinActivity.t );
			       if (comment != null) {
			    	   comment.setText(item.getSpotComment());
			       }

			       ImageView spotImg = (ImageView) view.findViewById(R.id.spot_img);
			       
			       // without an image the view is collapsed to zero size
				   if (item.getSpotImg() != null){
					   
					   LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
			    			LinearLayout.LayoutParams.WRAP_CONTENT);

					   param.height = 100;
			    	   param.width = 100;
						
			    	   param.leftMargin = 20;
			    	   param.bottomMargin = 10;
			    	   param.topMargin = 10;
			    	   
			    	   
			    	   spotImg.setLayoutParams(param);
					   
				   }else{
					   
			    	   LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
			    			LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
				    	   
				    	   param.height = 0;
				    	   param.width = 0;
				    	   
				    	   param.leftMargin = 0;
				    	   param.bottomMargin = 0;
				    	   param.topMargin = 0;
				    	   
				    	   spotImg.setLayoutParams(param);
					   
				   }

			       // A null bitmap clears the image, matching the zero size set above.
			       if (spotImg != null) {
			    	   spotImg.setImageBitmap(item.getSpotImg());
			       }
				
			}

		return view;
	}	
}
