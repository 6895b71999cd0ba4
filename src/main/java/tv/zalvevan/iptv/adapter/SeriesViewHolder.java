/*
 * Inflates the video row layout without attaching it to the parent, and keeps its single text
 * view, which the series adapter fills with a series title.
 */
package tv.zalvevan.iptv.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tv.zalvevan.iptv.R;

public class SeriesViewHolder extends RecyclerView.ViewHolder {

    public TextView tLink;

    public SeriesViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.rowview_video, parent, false));
        tLink = itemView.findViewById(R.id.t_video);
    }
}
