/*
 * Binds spotStatus items to rows of the spot_list layout, reusing recycled rows. Each row gets the
 * name parsed as HTML, the date and the comment, all in the shared typeface. The image view is
 * sized to 100 x 100 with margins when the item has a bitmap, and collapsed to 0 x 0 when it has
 * none.
 */
package activity.spot;

import activity.anniversary.spotStatus;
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
    
    public spotAdapter(Context context, List<spotStatus> objects)
    {
    	// Resource id 0 is never used by getView, which inflates spot_list itself.
    	super(context,0,objects);
    	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    	
    }

    @Override
    public View getView(int position, View convertView,ViewGroup parent)
    {
    	View view = convertView;
    	// A recycled row still holds its old content, so every field below is set again for each
    	// position.
    	if (null == view)
        {
            view = inflater.inflate(R.layout.spot_list, null);
        }
    	spotStatus item = getItem(position);
        if (null != item)
        {
            TextView spotName = (TextView) view.findViewById(R.id.spot_name);
            spotName.setTypeface(CydalinActivity.t);
            if (null != spotName)
            {
                // Html.fromHtml turns markup and entities in the name into styled text; for
                // example, &amp; shows as &.
                spotName.setText(Html.fromHtml(item.getSpotName()));
            }
            TextView date = (TextView) view.findViewById(R.id.spot_date);
            date.setTypeface(CydalinActivity.t);
            if (null != date)
            {
                date.setText(item.getDate());
            }
            
            TextView comment = (TextView) view.findViewById(R.id.spot_comment);
            comment.setTypeface(CydalinActivity.t);
            if (null != comment)
            {
                comment.setText(item.getSpotComment());
            }
            ImageView spotImg = (ImageView) view.findViewById(R.id.spot_img);
            // Layout params are set on both paths, so a recycled row that showed an image
            // collapses when its new item has no bitmap.
            if(item.getSpotImg() != null)
            {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
             param.height = 100;
   		     param.width = 100;
   		     param.leftMargin = 20;
   		     param.bottomMargin = 10;
   		     param.topMargin = 10;
   		     spotImg.setLayoutParams(param);
            }
            else
            {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.height = 0;
   		    param.width = 0;
   		    param.leftMargin = 0;
   		    param.bottomMargin = 0;
   		    param.topMargin = 0;
   		    spotImg.setLayoutParams(param);
            }
            if (null != spotImg)
            {
            	// A null bitmap clears any image left from the row's previous item.
            	spotImg.setImageBitmap(item.getSpotImg());
            	
            }

            
        } 
        
 
        return view;
    }
}
