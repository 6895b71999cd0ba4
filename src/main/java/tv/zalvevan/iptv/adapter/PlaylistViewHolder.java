/*
 * Keeps a row's root view as the click target, and its name text view, looked up once when the
 * holder is created.
 */
package tv.zalvevan.iptv.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tv.zalvevan.iptv.R;

public class PlaylistViewHolder extends RecyclerView.ViewHolder {
    public View container;
    public TextView name;

    public PlaylistViewHolder(View itemView) {
        super(itemView);
        container = itemView;
        name = itemView.findViewById(R.id.t_name);
    }
}
