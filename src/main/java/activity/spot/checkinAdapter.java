/*
 * Turns a list of checkinStatus items into list rows, one inflated check_in_list view per row
 * showing the item's name, address and bitmap. Rows are recycled through convertView, so inflation
 * happens only when the list has no spare view to reuse.
 */
package activity.spot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.dorvalio.app.cydalin.R;

class checkinAdapter extends ArrayAdapter<checkinStatus> {
	
	/*==================== variables ====================*/
	
	private LayoutInflater inflater;
	
	// ------------------------------------------------------------------------
	
	/*==================== methods ====================*/
	
	/** setup adapter */
	public checkinAdapter(Context context, List<checkinStatus> checkinObjects) {
		// Resource id 0 is passed because getView inflates its own layout instead of relying on
		// the ArrayAdapter default.
		super(context, 0, checkinObjects);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// ------------------------------------------------------------------------
	
	/** fetch view */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.check_in_list, null);
		}

		checkinStatus item = getItem(position);
		// When the item is null the view is returned untouched, so a recycled row keeps whatever
		// it showed before.
		if (item != null) {
			
			//bind checkin name and pic
			TextView checkinName = (TextView) view.findViewById(R.id.checkin_name);
			if (checkinName != null) {
				checkinName.setText(item.getCheckInName());
			}

			TextView address = (TextView) view.findViewById(R.id.checkin_address);
			if (address != null) {
				address.setText(item.getAddress());
			}
			
			ImageView img = (ImageView) view.findViewById(R.id.checkin_img);
			if (img != null) {
				img.setImageBitmap(item.getBitmap());
			}
			
		}
		return view;
	}
}
