/*
 * Holds a program guide list that can grow at either end. setData appends a day's programs or,
 * when reverse is set, places them in front of the existing ones in their own order, and tags each
 * with its date string. A day with no data gets two placeholder entries twelve hours apart.
 * Binding marks the program airing now as live and shows a record button for past programs up to
 * fourteen days old when the listener reports an archive. On TV it also tracks and restores focus.
 * setData and clear send no change notifications.
 */
package tv.zalvevan.iptv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.api.entities.Epg;
import tv.zalvevan.iptv.callback.EpgDialogListener;
import tv.zalvevan.iptv.helper.TimeHelper;

public class EpgRecyclerAdapter extends RecyclerView.Adapter {
    private static final String TAG = EpgRecyclerAdapter.class.getSimpleName();
    private final List<Epg> mItems = new ArrayList<>();
    private EpgDialogListener listener;
    private int posSelected = -1;
    private Context context;

    public EpgRecyclerAdapter(Context context) {
        this.listener = (EpgDialogListener) context;
        this.context = context;
    }

    public void clear() {
        mItems.clear();
    }

    public void setData(List<Epg> items, boolean reverse, String date) {
        // For a missing or empty day, the date's milliseconds are turned into seconds.
        // Placeholders are made at that start and 43200 s later, both carrying the no_epg text.
        if (items == null || items.size() == 0) {
            long utStart = TimeHelper.getTimeFromDate(date) / 1000L;
            Epg epgStart = new Epg(utStart, context.getString(R.string.no_epg));
            Epg epgStop = new Epg(utStart + TimeUnit.HOURS.toSeconds(12), context.getString(R.string.no_epg));
            epgStart.setDate(date);
            epgStop.setDate(date);
            if (!reverse) {
                mItems.add(epgStart);
                mItems.add(epgStop);
            } else {
                // Inserting stop and then start at index 0 leaves the order start, stop, followed
                // by the existing entries.
                mItems.add(0, epgStop);
                mItems.add(0, epgStart);
            }
        } else {
            if (!reverse) {
                for (int i = 0; i < items.size(); i++) {
                    Epg item = items.get(i);
                    item.setDate(date);
                    mItems.add(item);
                }
            } else {
                // Walks the new items backwards and inserts each one at index 0, so the block
                // lands in front in its original order. Example: [a,b,c] before [x] becomes [c,x],
                // then [b,c,x], then [a,b,c,x].
                ListIterator<Epg> listIterator = items.listIterator(items.size());
                while (listIterator.hasPrevious()) {
                    Epg item = listIterator.previous();
                    item.setDate(date);
                    mItems.add(0, item);
                }
            }
        }
    }

    @Nullable
    public Epg getItem(int position) {
        return position >= 0 && mItems.size() > position ? mItems.get(position) : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EpgViewHolder(View.inflate(parent.getContext(), listener.overPlayer() ? R.layout.rowview_epg_tv : R.layout.rowview_epg, null));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // The current time in seconds, the same unit as utStart.
        long timestamp = TimeHelper.getTimeSeconds();
        Epg item = mItems.get(position);

        final EpgViewHolder viewHolder = ((EpgViewHolder) holder);
        // Record shows when the channel has an archive and the program started before now and less
        // than 14 days (1209600 s) ago.
        viewHolder.record.setVisibility(
                listener.getHasArchive() && item.getUtStart() < timestamp && item.getUtStart() > (timestamp - TimeUnit.DAYS.toSeconds(14)) ?
                        View.VISIBLE :
                        View.GONE
        );

        // No end time is stored, so a program counts as live while now lies between its start and
        // the next entry's start, and the last entry is never live. Example: starts at 100 and 200
        // with now at 150 make entry 0 live. A live row hides the record button.
        if (position < mItems.size() - 1 && timestamp > item.getUtStart() && timestamp < mItems.get(position + 1).getUtStart()) {
            viewHolder.record.setVisibility(View.GONE);
            viewHolder.live.setVisibility(View.VISIBLE);
        } else {
            viewHolder.live.setVisibility(View.GONE);
        }

        viewHolder.name.setText(item.getProgname());
        viewHolder.start.setText(TimeHelper.convertToTime(item.getUtStart()));
        // A tap reports true and a long press reports false to the same callback; the long-press
        // handler returns true to consume the event.
        viewHolder.container.setOnClickListener(v -> listener.epgItemClick(holder.getAdapterPosition(), true));
        viewHolder.container.setOnLongClickListener(v -> {
            listener.epgItemClick(holder.getAdapterPosition(), false);
            return true;
        });
        if (App.isTv()) {
            viewHolder.container.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    // Stores the adapter position so a later bind of that row restores its pressed
                    // background and focus.
                    posSelected = holder.getAdapterPosition();
                    v.setBackground(context.getResources().getDrawable(R.drawable.rounded_corners_epg_pressed));
                    listener.selectedEpgPosition(holder.getAdapterPosition());
                } else {
                    v.setBackground(context.getResources().getDrawable(R.drawable.rounded_corners_epg));
                }
            });
            // Re-applies the pressed look and focus to the remembered row and resets the others,
            // whose recycled holders may still show the pressed background.
            if (posSelected == position) {
                viewHolder.container.setBackground(context.getResources().getDrawable(R.drawable.rounded_corners_epg_pressed));
                viewHolder.container.requestFocus();
            } else {
                viewHolder.container.setBackground(context.getResources().getDrawable(R.drawable.rounded_corners_epg));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Only stores the position; it takes effect the next time that row is bound.
     */
    public void setSelected(int position) {
        this.posSelected = position;
    }
}
