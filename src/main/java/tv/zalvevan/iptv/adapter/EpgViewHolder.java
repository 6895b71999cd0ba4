/*
 * Holds an EPG row's program name, start time, live marker, record button and root view, looked up
 * once when the row is created so binds can set them directly.
 */
package tv.zalvevan.iptv.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tv.zalvevan.iptv.R;

public class EpgViewHolder extends RecyclerView.ViewHolder {
    public TextView name;
    public TextView start;
    public TextView live;
    public View record;
    public View container;

    public EpgViewHolder(View itemView) {
        super(itemView);
        container = itemView;
        name = itemView.findViewById(R.id.name);
        start = itemView.findViewById(R.id.start);
        live = itemView.findViewById(R.id.live);
        record = itemView.findViewById(R.id.record);
    }
}
