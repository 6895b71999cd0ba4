/*
 * Inflates one key/value row without attaching it to the parent, and looks up its two text views
 * once so an adapter can fill them directly on each bind.
 */
package tv.zalvevan.iptv.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tv.zalvevan.iptv.R;

public class InfoViewHolder extends RecyclerView.ViewHolder {

    public TextView tKey;
    public TextView tValue;

    InfoViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.rowview_info, parent, false));
        tKey = this.itemView.findViewById(R.id.t_detail_info_key);
        tValue = this.itemView.findViewById(R.id.t_detail_info_value);
    }
}
