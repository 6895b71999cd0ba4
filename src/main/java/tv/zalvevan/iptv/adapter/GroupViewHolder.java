/*
 * Holds a group row's name, logo and root view, looked up once when the row is created; container
 * is the row itself and receives clicks, focus and background changes.
 */
package tv.zalvevan.iptv.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tv.zalvevan.iptv.R;

public class GroupViewHolder extends RecyclerView.ViewHolder {
    public TextView name;
    public ImageView icon;
    public View container;

    public GroupViewHolder(View itemView) {
        super(itemView);
        container = itemView;
        name = itemView.findViewById(R.id.name);
        icon = itemView.findViewById(R.id.icon);
    }
}
