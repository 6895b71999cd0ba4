/*
 * Shows key/value info rows in a RecyclerView, turning line breaks in each value into HTML breaks
 * and rendering the value as HTML. setData copies the items into the adapter's own list, and
 * neither it nor clearData sends change notifications.
 */
package tv.zalvevan.iptv.adapter;

import android.content.Context;
import android.text.Html;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tv.zalvevan.iptv.api.entities.Info;

public class InfoRecyclerAdapter extends RecyclerView.Adapter {

    private static final String TAG = InfoRecyclerAdapter.class.getSimpleName();

    private List<Info> items = new ArrayList<>();

    private final Context context;

    public InfoRecyclerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new InfoViewHolder(parent);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the same view type, so any holder can be recycled for any row.
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Skips binding for a position past the end of the list instead of throwing.
        if (items.size() > position) {
            Info item = items.get(position);
            InfoViewHolder infoViewHolder = (InfoViewHolder) holder;
            infoViewHolder.tKey.setText(item.getKey());
            // HTML rendering ignores raw newlines, so CRLF or LF pairs become <br /> first;
            // "a\r\nb" renders as two lines. A lone \r is left as is.
            String value = item.getValue().replaceAll("(\r\n|\n)", "<br />");
            infoViewHolder.tValue.setText(Html.fromHtml(value));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies the items, so later edits to the caller's list do not reach the adapter until setData
     * is called again.
     */
    public void setData(List<Info> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public void clearData() {
        this.items.clear();
    }
}
