/*
 * Backs a list widget with a replaceable list of items, using each item's position as its id, and
 * leaves row creation to subclasses. Subclasses inflate rows through inflateView and can call
 * recalculateItemHeight to give a row a height that splits the list's measured height into whole
 * rows. That height is computed once, cached in mItemHeight and exposed through getItemHeight.
 */
package tv.zalvevan.iptv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

import tv.zalvevan.iptv.R;

public abstract class BasePlayerAdapter<T> extends BaseAdapter {

    private final LayoutInflater mInflater;
    /**
     * Cached row height in pixels; 0 means not yet computed, and it stays 0 for as long as the
     * parent reports a height of zero.
     */
    private int mItemHeight;
    private List<T> mItems;

    BasePlayerAdapter(Context context, List<T> items) {
        this.mItems = items;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    Context getContext() {
        return this.mInflater.getContext();
    }

    /**
     * Passing attachToRoot false lets the parent's layout params apply to the inflated row without
     * adding it, since the list widget adds rows itself.
     */
    View inflateView(int layoutId, ViewGroup parent) {
        return mInflater.inflate(layoutId, parent, false);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    public void loadChanges(List<T> items, boolean itemsEquals) {

    }

    /**
     * Keeps the caller's list reference as the new data and notifies observers so the widget
     * rebinds its rows.
     */
    public void loadChanges(List<T> items) {
        this.mItems = items;
        this.notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Example: list height 1000 px and item_size 120 px gives 8 rows with 40 px left over; 40 is
     * not above 60, so each row gets 1000 / 8 = 125 px. With 70 px left over the rows round up to
     * 9. A zero list height returns item_size without caching, so a later call after layout can
     * still compute. Math.max keeps a list shorter than half an item at one row.
     */
    private int calculateItemHeight(View view) {
        if (mItemHeight == 0) {
            int listHeight = view.getHeight();
            int itemSize = view.getResources().getDimensionPixelSize(R.dimen.item_size);
            if (listHeight == 0) return itemSize;
            int rows = listHeight / itemSize;
            int mod = listHeight % itemSize;
            if (mod > itemSize / 2) rows++;
            mItemHeight = listHeight / Math.max(rows, 1);
        }
        return mItemHeight;
    }

    protected void recalculateItemHeight(View item, View parent) {
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, calculateItemHeight(parent));
        item.setLayoutParams(layoutParams);
    }

    public List<T> getItems() {
        return mItems;
    }

    public int getItemHeight() {
        return mItemHeight;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }
}
