/*
 * Shows channel groups as expandable headers with their channels as children, from Group lists
 * passed to setData. Each child row shows the channel name, its logo, the current program with its
 * time range, an archive marker and a record button. Logos come from the image cache first and
 * from the network only when the cache misses. Ids are plain positions and hasStableIds is false.
 * Record clicks cast the construction context to ChannelsActivity, so the adapter needs that
 * activity as its context.
 */
package tv.zalvevan.iptv.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.activity.mobile.ChannelsActivity;
import tv.zalvevan.iptv.api.entities.Channel;
import tv.zalvevan.iptv.api.entities.Group;

public class ChannelExpandableListAdapter extends BaseExpandableListAdapter {
    private static final String TAG = ChannelExpandableListAdapter.class.getSimpleName();
    private final ArrayList<Group> groups = new ArrayList<>();
    private Context context;

    public ChannelExpandableListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the items into the adapter's own list, so later edits to the caller's list do not
     * show. No change notification is sent here, so the widget redraws only when notified
     * elsewhere.
     */
    public void setData(List<Group> items) {
        groups.clear();
        groups.addAll(items);
    }

    /**
     * Start and stop are Unix seconds, scaled to milliseconds for Date and formatted in the
     * default time zone with an unpadded hour, giving for example "9:05-10:30". Equal values mean
     * there is no program time, and the result is an empty string.
     */
    private static String convertToTime(long start, long stop) {
        if (start == stop) return "";
        Date startDate = new Date(start * 1000L);
        Date stopDate = new Date(stop * 1000L);
        SimpleDateFormat formatDate = new SimpleDateFormat("H:mm", App.getCurrentLocale());
        return formatDate.format(startDate) + "-" + formatDate.format(stopDate);
    }

    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChannels().get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; otherwise a new row is inflated with no parent.
        if (convertView == null)
            convertView = View.inflate(parent.getContext(), R.layout.rowview_channel, null);
        final Channel channel = (Channel) getChild(groupPosition, childPosition);

        TextView name = convertView.findViewById(R.id.name);
        TextView program = convertView.findViewById(R.id.program);
        TextView live = convertView.findViewById(R.id.live);
        final ImageView ivChannel = convertView.findViewById(R.id.icon);
        View record = convertView.findViewById(R.id.record);

        name.setText(channel.getName());

        // Uses the big icon path when it is present, else the small one, and appends it to a fixed
        // host prefix.
        final String url = "https://mw.tvservice.example" + (!TextUtils.isEmpty(channel.getBigIcon()) ? channel.getBigIcon() : channel.getIcon());
        // The first load is cache-only (OFFLINE). Its error callback retries over the network and
        // shows default_background if that fails too, so logos that are already cached never touch
        // the network.
        App.getPicasso()
                .load(url)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .fit()
                .into(ivChannel, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        App.getPicasso()
                                .load(url)
                                .fit()
                                .error(R.drawable.default_background)
                                .into(ivChannel);
                    }
                });

        // Builds the time range in blue, then two non-breaking spaces, then the program name. A
        // channel with no time range or no name shows only the parts that exist.
        program.setText(Html
                .fromHtml(
                        String.format(
                                "<font color=\"#107AE5\">%s</font>&nbsp;&nbsp;%s",
                                convertToTime(channel.getEpgStart(), channel.getEpgEnd()),
                                TextUtils.isEmpty(channel.getEpgProgname()) ? "" : channel.getEpgProgname()
                        )
                )
        );
        // INVISIBLE rather than GONE keeps the marker's space, so the other views in the row stay
        // in place.
        live.setVisibility(channel.hasArchive() ? View.VISIBLE : View.INVISIBLE);
        record.setOnClickListener(v -> ((ChannelsActivity) context).onClickEpg(channel));
        // The record button shows only when the channel has a program time range, the same test
        // that convertToTime uses.
        record.setVisibility(channel.getEpgStart() != channel.getEpgEnd() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getChannels().size();
    }

    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public int getGroupCount() {
        return groups.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = View.inflate(parent.getContext(), R.layout.rowview_group, null);
        Group group = (Group) getGroup(groupPosition);
        TextView name = convertView.findViewById(R.id.name);
        name.setText(group.getName());
        return convertView;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
