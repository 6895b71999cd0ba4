/*
 * Lists channel groups in a RecyclerView. Clicks, and on TV focus changes, go to the
 * GroupDialogListener, which must be the construction context. The same listener's overPlayer flag
 * picks the row layout and decides whether group logos are loaded. posSelected keeps the focused
 * row so a rebind restores its pressed background and focus.
 */
package tv.zalvevan.iptv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;

import java.util.ArrayList;
import java.util.List;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.api.entities.Group;
import tv.zalvevan.iptv.callback.GroupDialogListener;

public class GroupRecyclerAdapter extends RecyclerView.Adapter {
    private static final String TAG = GroupRecyclerAdapter.class.getSimpleName();
    private final List<Group> mItems = new ArrayList<>();
    private GroupDialogListener listener;
    private Context contextOrig;
    private int posSelected = -1;

    public GroupRecyclerAdapter(Context context) {
        this.listener = (GroupDialogListener) context;
        contextOrig = context;
    }

    public void setData(List<Group> items) {
        mItems.clear();
        mItems.addAll(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout is chosen when the holder is created, so a recycled holder keeps the layout
        // that was current at that time.
        return new GroupViewHolder(View.inflate(parent.getContext(), this.listener.overPlayer() ? R.layout.rowview_group_tv : R.layout.rowview_group, null));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final Group item = mItems.get(position);
        final GroupViewHolder viewHolder = (GroupViewHolder) holder;
        viewHolder.name.setText(item.getName());
        viewHolder.container.setOnClickListener(v -> listener.groupItemClick(holder.getAdapterPosition()));
        // Logos are loaded only in the over-player layout, cache-first with a network retry and a
        // default image on failure. Otherwise the icon view is left untouched.
        if (this.listener.overPlayer()) {
            final String str = "https://mw.tvservice.example" + item.getIcon();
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
        }
        if (App.isTv()) {
            viewHolder.container.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    // Stores the position captured at bind time as the row to restore focus to on
                    // the next bind.
                    posSelected = position;
                    listener.groupItemSelect(holder.getAdapterPosition());
                    v.setBackground(contextOrig.getResources().getDrawable(R.drawable.rounded_corners_epg_pressed));
                } else {
                    v.setBackground(contextOrig.getResources().getDrawable(R.drawable.rounded_corners_epg));
                }
            });
            // Restores the pressed look and focus for the remembered row and resets the others,
            // because recycled holders may carry the pressed background.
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
    public Group getItem(int position) {
        // Returns null instead of throwing when the position is outside the list.
        return position >= 0 && mItems.size() > position ? mItems.get(position) : null;
    }

    public void setSelected(int position) {
        this.posSelected = position;
    }
}
