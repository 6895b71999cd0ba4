/*
 * Backs a three-page pager with fragments that are created only when first asked for and cached by
 * position. The pager calls instantiateItem, which goes through getItem to build or reuse the
 * fragment and then adds it to the container in its own transaction. destroyItem removes the
 * fragment and clears its cache slot, so the next visit to that page builds and initialises a
 * fresh fragment. Page width depends on whether the app runs on TV.
 */
package tv.zalvevan.iptv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.Constants;
import tv.zalvevan.iptv.fragment.mobile.ChannelFragment;
import tv.zalvevan.iptv.fragment.mobile.EpgFragment;
import tv.zalvevan.iptv.fragment.mobile.GroupFragment;

public class PlayerPageAdapter extends PagerAdapter {
    /**
     * Cache indexed by page position; a null slot means that page's fragment has not been built
     * yet or has been destroyed.
     */
    private Fragment[] fragments;
    private FragmentManager fm;
    private Context context;

    public PlayerPageAdapter(FragmentManager fm, Context context) {
        this.fm = fm;
        this.fragments = new Fragment[3];
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (position < 0 || position > fragments.length - 1) {
        }
        FragmentTransaction trans = fm.beginTransaction();
        trans.remove(fragments[position]);
        trans.commit();

        // Clearing the slot makes getItem build a new fragment next time instead of re-adding the
        // one just removed.
        fragments[position] = null;
    }

    @NonNull
    @Override
    public Fragment instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        FragmentTransaction trans = fm.beginTransaction();
        // The tag is "fragment:" plus the position, for example "fragment:1" for the second page.
        trans.add(container.getId(), fragment, "fragment:" + position);
        trans.commit();
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A view belongs to a page only when it is the root view of the fragment the pager stored
        // as that page's object.
        return ((Fragment)object).getView() == view;
    }

    /**
     * Returns null for positions outside 0..2. Otherwise it builds the fragment on first request,
     * calls init with the stored context, and caches it.
     */
    public Fragment getItem(int i) {
        if (i < 0 || i > fragments.length - 1) {
            return null;
        }
        if (fragments[i] == null) {
            switch (i) {
                case Constants.NUM_DIALOG_GROUP: {
                    fragments[i] = new GroupFragment();
                    ((GroupFragment)fragments[i]).init(context);
                    break;
                }
                case Constants.NUM_DIALOG_CHANNEL: {
                    fragments[i] = new ChannelFragment();
                    ((ChannelFragment)fragments[i]).init(context);
                    break;
                }
                case Constants.NUM_DIALOG_EPG: {
                    fragments[i] = new EpgFragment();
                    ((EpgFragment)fragments[i]).init(context);
                    break;
                }
                // A position in range that matches none of the dialog constants leaves the slot
                // null, so null is returned.
                default: {
                    fragments[i] = null;
                    break;
                }
            }
        }
        return fragments[i];
    }

    @Override
    public float getPageWidth(int position) {
        // On TV each page takes half the pager width, so two pages show side by side; elsewhere
        // one page fills the width.
        if (App.isTv()) {
            return (0.5f);
        } else {
            return (1f);
        }
    }
}
