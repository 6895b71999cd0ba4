/*
 * Lists VOD items as rows with title, description and poster, and opens VodInfoActivity for the
 * tapped item. setData appends rather than replaces, so pages of results can be added in turn,
 * while clearData empties the list. Neither method notifies the RecyclerView.
 */
package tv.zalvevan.iptv.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;

import java.util.ArrayList;
import java.util.List;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.activity.mobile.VodInfoActivity;
import tv.zalvevan.iptv.api.entities.Vod;

public class VodRecyclerAdapter extends RecyclerView.Adapter {
    private static final String TAG = VodRecyclerAdapter.class.getCanonicalName();
    private List<Vod> items;
    private final Context context;

    public VodRecyclerAdapter(Context context) {
        this.items = new ArrayList<>();
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VodViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (items.size() > position) {
            Vod item = items.get(position);
            final VodViewHolder viewHolder = (VodViewHolder) holder;
            viewHolder.tTitle.setText(item.getName());
            viewHolder.tDescription.setText(item.getDescription());
            // The poster value is appended directly to a fixed base URL.
            String url = "https://mw.media.example"+ item.getPoster();
            // Tries the local cache first with the OFFLINE policy, so no network request is made
            // when the image is cached. Only if that fails does onError repeat the load over the
            // network, showing the default background if it fails again.
            App.getPicasso().load(url)
                    .networkPolicy(NetworkPolicy.OFFLINE).fit()
                    .into(viewHolder.iLogo, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                            App.getPicasso().load(url)
                                    .fit().error(R.drawable.default_background)
                                    .into(viewHolder.iLogo);
                        }
                    });
            viewHolder.itemView.setOnClickListener(view -> {
                // The item's id and protection flag go to the info screen as extras; the item is
                // the one captured at this bind.
                Bundle bundle = new Bundle();
                bundle.putString("id", item.getId());
                bundle.putBoolean("mIsProtected", item.getPassProtect());
                Intent intent = new Intent(context, VodInfoActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            });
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

    /**
     * Adds to the existing items; for example, two calls with 20 items each give 40 rows.
     */
    public void setData(List<Vod> videos) {
        this.items.addAll(videos);
    }

    public void clearData() {
        items.clear();
    }
}
