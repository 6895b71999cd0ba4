/*
 * Groups videos into series by their number and shows one clickable title row per series. setData
 * keeps a copy of the raw videos for getVideos and rebuilds the ordered map of series. Binding
 * reads that map by position, and a tap asks VodInfoActivity to start playback for that position.
 * The context passed in must be that activity, or the cast in the click handler fails.
 */
package tv.zalvevan.iptv.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.activity.mobile.VodInfoActivity;
import tv.zalvevan.iptv.api.entities.Series;
import tv.zalvevan.iptv.api.entities.Video;

public class SeriesRecyclerAdapter extends RecyclerView.Adapter {
    private static final String TAG = SeriesRecyclerAdapter.class.getCanonicalName();
    /**
     * Keyed by video number; insertion order is the order in which each number first appears, and
     * that is the row order.
     */
    private LinkedHashMap<String, Series> items;
    private final Context context;
    /**
     * The list exactly as given to setData, not grouped.
     */
    private List<Video> videos;

    public SeriesRecyclerAdapter(Context context) {
        this.items = new LinkedHashMap<>();
        this.context = context;
        this.videos = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SeriesViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (items.size() > position) {
            // Finds the key at the row index by copying the key set to an array, so each bind
            // costs time in proportion to the number of series.
            Series item = items.get(items.keySet().toArray()[position]);
            final SeriesViewHolder viewHolder = (SeriesViewHolder) holder;
            if (item != null) {
                viewHolder.tLink.setText(item.getTitle());
            }
            // The row position is passed, not the series key; positions follow first-seen series
            // order.
            viewHolder.itemView.setOnClickListener(view -> ((VodInfoActivity) context).showPlayerNew(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    public void setData(List<Video> videos) {
        this.videos.clear();
        this.videos.addAll(videos);
        items.clear();
        for (Video video: videos) {
            // All videos without a number go into series "0" with the generic play title. For
            // example, videos numbered 1, null, 1 give row "1" with two videos and row "0" with
            // one.
            String num = video.getNum() == null ? "0" : video.getNum();
            String title = video.getNum() == null ? context.getString(R.string.title_play) : video.getTitle();
            // The title comes from the first video of each number; later videos with that number
            // only join its list.
            Series series = items.get(num);
            if (series == null) {
                series = new Series(num, title);
                items.put(num, series);
            }
            series.getVideos().add(video);
        }
    }

    /**
     * Only the series map is cleared; getVideos still returns the list from the last setData.
     */
    public void clearData() {
        items.clear();
    }

    public List<Video> getVideos() {
        return videos;
    }
}
