/*
 * Inflates a VOD row without attaching it to the parent, and caches the poster image view plus the
 * title and description text views that VodRecyclerAdapter fills on bind. The constructor is
 * package-private, so only code in this package can create it.
 */
package tv.zalvevan.iptv.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tv.zalvevan.iptv.R;

public class VodViewHolder extends RecyclerView.ViewHolder {

    public ImageView iLogo;
    public TextView tTitle;
    public TextView tDescription;

    VodViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.rowview_vod, parent, false));
        iLogo = this.itemView.findViewById(R.id.i_main_logo);
        tTitle = this.itemView.findViewById(R.id.t_main_title);
        tDescription = this.itemView.findViewById(R.id.t_main_description);
    }
}
