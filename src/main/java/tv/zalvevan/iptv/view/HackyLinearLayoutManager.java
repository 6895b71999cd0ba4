package tv.zalvevan.iptv.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that swallows the "Inconsistency detected" IndexOutOfBoundsException
 * RecyclerView throws when the adapter data changes during a layout pass.
 */
public class HackyLinearLayoutManager extends LinearLayoutManager {

    public HackyLinearLayoutManager(Context context) {
        super(context);
    }

    public HackyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The next layout pass sees consistent data again.
        }
    }
}
