package tv.zalvevan.iptv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.helper.TimeHelper;

/**
 * Days of the TV guide; each item is a local midnight in ms, shown as the formatted day.
 */
public class DateAdapter extends BasePlayerAdapter<Long> {

    public DateAdapter(Context context, List<Long> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflateView(R.layout.rowview_date_tv, parent);
        recalculateItemHeight(view, parent);
        ((TextView) view.findViewById(R.id.t_date)).setText(TimeHelper.getFormattedDate(getItem(position)));
        return view;
    }
}
