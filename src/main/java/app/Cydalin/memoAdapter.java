/*
 * Adapter that turns each memoStatus into a list row showing its name and date, with the row
 * background and lock icon chosen by the memo's share value.
 */
package app.Cydalin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.dorvalio.app.cydalin.R;

class memoAdapter extends ArrayAdapter<memoStatus> {
    private LayoutInflater inflater;

    public memoAdapter(Context context, List<memoStatus> objects) {
        super(context, 0, objects);

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A fresh row is inflated on every call; convertView is not reused, so no state from a
        // recycled row can carry over.
        view = inflater.inflate(R.layout.memo_list, null);

        memoStatus item = getItem(position);

        TextView memoName = (TextView) view.findViewById(R.id.memo_name);
        if (memoName != null) {
            memoName.setText(item.getMemoName());
        }

        TextView memoDate = (TextView) view.findViewById(R.id.memo_date);
        if (memoDate != null) {
            memoDate.setText(item.getDate());
        }

        ImageView img = (ImageView) view.findViewById(R.id.lock);

        LinearLayout back = (LinearLayout) view.findViewById(R.id.memo_back);

        // Share 0 hides the lock icon (alpha 0) and uses the plain selector; share 1 keeps the
        // icon and uses the blue selector; any other value leaves the layout defaults.
        if (img != null) {
            if (item.getShare() == 0) {
                img.setAlpha(0);
                back.setBackgroundResource(R.drawable.list_selector);
            } else if (item.getShare() == 1) {
                back.setBackgroundResource(R.drawable.list_blue_selector);
            }
        }

        return view;
    }
}
