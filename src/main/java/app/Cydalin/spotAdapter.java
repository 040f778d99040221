/*
 * Adapter that renders each spotStatus as a list row with a check-in message built from the spot
 * name, plus its date.
 */
package app.Cydalin;

import activity.anniversary.spotStatus;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.dorvalio.app.cydalin.R;

class spotAdapter extends ArrayAdapter<spotStatus> {
    private LayoutInflater inflater;

    public spotAdapter(Context context, List<spotStatus> objects) {
        super(context, 0, objects);

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Reuses a recycled row when given one; text is rewritten only when the item and views
        // exist, so a null item leaves the old row's text in place.
        if (convertView != null) {
            view = convertView;
        } else {
            view = inflater.inflate(R.layout.spot_list, null);
        }

        spotStatus item = getItem(position);
        if (item != null) {
            TextView spotName = (TextView) view.findViewById(R.id.spot_name);
            if (spotName != null) {
                // The name is joined into an HTML string with a fixed colored suffix and rendered
                // by Html.fromHtml, so any markup in the name is interpreted too.
                spotName.setText(Html.fromHtml(item.getSpotName() + "<font color=#1E90FF>にチェックインしました。"

                + "</font>"));
            }

            TextView date = (TextView) view.findViewById(R.id.spot_date);
            if (date != null) {
                date.setText(item.getDate());
            }
        }
        return view;
    }
}
