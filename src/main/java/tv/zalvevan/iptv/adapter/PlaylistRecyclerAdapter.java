/*
 * Shows a list of names and reports a tap on any row to a SelectedVideoListener. setData replaces
 * the list contents but does not notify the RecyclerView, so the caller must trigger the refresh.
 */
package tv.zalvevan.iptv.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.callback.SelectedVideoListener;

public class PlaylistRecyclerAdapter extends RecyclerView.Adapter {
    private SelectedVideoListener listener;
    private List<String> items;

    public PlaylistRecyclerAdapter(SelectedVideoListener listener) {
        items = new ArrayList<>();
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = View.inflate(parent.getContext(), R.layout.rowview_playlist, null);
        return new PlaylistViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PlaylistViewHolder viewHolder = (PlaylistViewHolder) holder;
        viewHolder.name.setText(items.get(position));
        // The listener receives the row position as a string, not the name, with an empty second
        // argument. The position is captured when the row is bound.
        viewHolder.container.setOnClickListener(v -> listener.selectVideo(String.valueOf(position), ""));
    }

    public void setData(List<String> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Ids are the row positions, so an id stays tied to an item only while the list is unchanged.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
