/*
 * Flattens groups into one list of channels for a RecyclerView and remembers where each group
 * starts, so callers can jump to a group's first channel. Rows are numbered from 1 and logos load
 * cache-first. Clicks, and on TV focus changes, go to the ChannelDialogListener, which must be the
 * construction context. posSelected tracks the focused row so a later bind can restore its
 * highlight and focus.
 */
package tv.zalvevan.iptv.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.api.entities.Channel;
import tv.zalvevan.iptv.api.entities.Group;
import tv.zalvevan.iptv.callback.ChannelDialogListener;

public class ChannelRecyclerAdapter extends RecyclerView.Adapter {
    private static final String TAG = ChannelRecyclerAdapter.class.getSimpleName();
    private List<Channel> mItems = new ArrayList<>();
    /**
     * Maps a group id to its first channel index plus one, with 0 for a group that has no
     * channels. This lets getLinkedPosition return -1 both for an empty group and for an unknown
     * id.
     */
    private HashMap<Long, Integer> mGroupLink = new HashMap<>();
    private ChannelDialogListener listener;
    private Context contextOrig;
    private int posSelected = -1;

    public ChannelRecyclerAdapter(Context context) {
        contextOrig = context;
        this.listener = (ChannelDialogListener) context;
    }

    public void setData(List<Group> items) {
        mItems.clear();
        mGroupLink.clear();
        for (Group item : items) {
            // Example: groups A with 3 channels, B with none and C with 2 store A→1, B→0 and C→4,
            // so getLinkedPosition returns 0, -1 and 3. If a group id appears twice, the later
            // entry wins.
            mGroupLink.put(item.getId(), items.size() > 0 && item.getChannels().size() > 0 ? (mItems.size() + 1) : 0);
            mItems.addAll(item.getChannels());
        }
    }

    public int getLinkedPosition(long id) {
        if (mGroupLink != null) {
            Integer position = mGroupLink.get(id);
            return position != null ? position - 1 : -1;
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout is chosen from listener.overPlayer when the holder is created, so a holder
        // keeps that layout while it is recycled.
        return new ChannelViewHolder(View.inflate(parent.getContext(), this.listener.overPlayer() ? R.layout.rowview_channel_tv : R.layout.rowview_channel, null));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final Channel item = mItems.get(position);
        final ChannelViewHolder viewHolder = (ChannelViewHolder) holder;
        // Numbering follows the flattened list, so it runs on across group boundaries.
        viewHolder.name.setText(String.format("%d. %s", position + 1, item.getName()));

        String str = "https://mw.tvservice.example" + (!TextUtils.isEmpty(item.getBigIcon()) ? item.getBigIcon() : item.getIcon());
        App.getPicasso()
                .load(str)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .fit()
                .into(viewHolder.icon, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        App.getPicasso()
                                .load(str)
                                .fit()
                                .error(R.drawable.default_background)
                                .into(viewHolder.icon);
                    }
                });

        // Reads the holder's adapter position at click time, not the bound position, so the index
        // reported is the row's current one.
        viewHolder.container.setOnClickListener(v ->
                listener.channelItemClick(holder.getAdapterPosition())
        );

        if (App.isTv()) {
            viewHolder.container.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    // Remembers the focused row so the next bind of this position highlights it
                    // again.
                    posSelected = position;
                    listener.channelItemSelect(holder.getAdapterPosition());
                    v.setBackground(contextOrig.getResources().getDrawable(R.drawable.rounded_corners_epg_pressed));
                } else {
                    v.setBackground(contextOrig.getResources().getDrawable(R.drawable.rounded_corners_epg));
                }
            });
            // Restores the pressed background and focus for the remembered row, for example after
            // a full rebind. Every other row is reset to the normal background, because a recycled
            // holder may still carry the pressed one.
            if (position == posSelected) {
                viewHolder.container.setBackground(contextOrig.getResources().getDrawable(R.drawable.rounded_corners_epg_pressed));
                viewHolder.container.requestFocus();
            } else {
                viewHolder.container.setBackground(contextOrig.getResources().getDrawable(R.drawable.rounded_corners_epg));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Nullable
    public Channel getItem(int position) {
        // Returns null instead of throwing for a negative or too-large position.
        return position >= 0 && mItems.size() > position ? mItems.get(position) : null;
    }

    /**
     * Only stores the position; the highlight and focus change take effect the next time that row
     * is bound.
     */
    public void setSelected(int position) {
        this.posSelected = position;
    }
}
