/*
 * Shows past partners as rows that display only the nickname. Rows are reused through convertView,
 * and only the name text is reset on each call.
 */
package app.Cydalin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.dorvalio.app.cydalin.R;

/**
 * Adapter for the past partners in R.layout.past_pair_list rows.
 */
class pastFriendAdapter extends ArrayAdapter<pastFriendStatus> {
	private LayoutInflater inflater;

	public pastFriendAdapter(Context context, List<pastFriendStatus> objects) {
		// Passing 0 as the resource is possible because getView inflates the row itself and never
		// uses ArrayAdapter's own layout.
		super(context, 0, objects);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row already has the layout, so only new rows are inflated.
		if (view == null) {
			view = inflater.inflate(R.layout.past_pair_list, null);
		}
		TextView name = (TextView) view.findViewById(R.id.name);
		// The id is not shown; callers read it from getItem when a row is picked.
		name.setText(getItem(position).getName());
		return view;
	}
}
