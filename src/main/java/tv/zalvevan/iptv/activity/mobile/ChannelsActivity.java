/*
 * Lists live channels grouped by category on a phone layout with a navigation drawer. Each resume
 * calls loadData. If favorites are not cached yet, it fetches them first, and loadFavorites stores
 * them and then asks for channels; otherwise it asks for channels directly. loadChannels puts a
 * Favorites group, ordered by the stored favorite positions, ahead of the server's groups and
 * gives the list to the adapter. Tapping a channel opens PlayerChannelActivity, and onClickEpg
 * opens EpgActivity for today.
 */
package tv.zalvevan.iptv.activity.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.Constants;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.activity.AppActivity;
import tv.zalvevan.iptv.activity.PlayerChannelActivity;
import tv.zalvevan.iptv.adapter.ChannelExpandableListAdapter;
import tv.zalvevan.iptv.api.entities.Channel;
import tv.zalvevan.iptv.api.entities.ChannelListResponse;
import tv.zalvevan.iptv.api.entities.FavoriteResponse;
import tv.zalvevan.iptv.api.entities.Group;
import tv.zalvevan.iptv.api.viewmodel.MainActivityView;
import tv.zalvevan.iptv.api.viewmodel.MainActivityViewModel;
import tv.zalvevan.iptv.helper.TimeHelper;

public class ChannelsActivity
        extends AppActivity<MainActivityViewModel>
        implements MainActivityView {
    private DrawerLayout mDrawer;
    private ActionBarDrawerToggle mToggle;
    private ChannelExpandableListAdapter mAdapter;
    private NavigationView mNavigationView;

    @Override
    public void onBackPressed() {
        onBackPressedTwice();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new MainActivityViewModel();
        viewModel.attach(this);

        setContentView(R.layout.activity_channels_mobile);

        // context is set before setUpRecyclerView, which builds the adapter with it.
        context = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mDrawer = findViewById(R.id.drawer_layout);

        mToggle = new ActionBarDrawerToggle(this, mDrawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // syncState matches the toolbar indicator to whether the drawer is currently open or
        // closed.
        mToggle.syncState();

        mNavigationView = findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);

        setUpSwipeRefreshLayout();
        setUpRecyclerView();
    }

    public void onClickLive(Channel item) {
        Bundle b = new Bundle();

        // "channel" is the same extra key that EpgActivity reads back.
        b.putParcelable("channel", item);

        Intent intent = new Intent(context, PlayerChannelActivity.class);
        intent.putExtras(b);
        startActivity(intent);
    }

    public void onClickEpg(Channel item) {
        // The date text uses Constants.DATE_PATTERN, and EpgActivity parses it back through
        // TimeHelper.getTimeFromDate.
        SimpleDateFormat s = new SimpleDateFormat(Constants.DATE_PATTERN, App.getCurrentLocale());
        String date = s.format(TimeHelper.getTime());

        // Only video channels whose EPG start differs from their end open the guide; a channel
        // with equal start and end does nothing.
        if (item.isVideo() && item.getEpgStart() != item.getEpgEnd()) {
            Bundle b = new Bundle();

            b.putString("date", date);
            b.putParcelable("channel", item);

            Intent intent = new Intent(context, EpgActivity.class);
            intent.putExtras(b);
            startActivity(intent);
        }
    }

    @Override
    public void loadData() {
        // A null favorites map means none have been fetched yet. After the first success, this
        // takes the single-request path.
        if (App.getFavoriteChannels() == null) {
            viewModel.fetchFavorites();
        } else {
            viewModel.fetchChannels();
        }
    }

    @Override
    public void loadChannels(ChannelListResponse response) {
        // A null response is ignored and shows no message.
        if (response != null) {
            tv.zalvevan.iptv.api.entities.Error error = response.getError();
            TimeHelper.setRealTime(response.getServerTime());
            if (error == null) {
                List<Group> data = new ArrayList<>();

                // The favorites group is built only when at least one favorite exists, and those
                // channels also stay in their own groups below it.
                if (App.getFavoriteChannels().size() > 0) {
                    Group favorites = new Group(-1L, getString(R.string.category_favorite));
                    for (Group group : response.getGroups()) {
                        for (Channel channel : group.getChannels()) {
                            // The favorites map gives each favorite channel id its position in the
                            // favorites group. The channel is set at that index.
                            Integer place = App.getFavoriteChannels().get(channel.getId());
                            if (place != null) {
                                favorites.getChannels().set(place, channel);
                            }
                        }
                    }
                    // Any slot still null, such as one for a favorite id that no group contains,
                    // is dropped, so the rest keep their favorite order. Example: favorites {7→0,
                    // 3→1} with channel 3 missing leaves only channel 7.
                    favorites.getChannels().removeAll(Collections.singleton(null));
                    data.add(favorites);
                }

                data.addAll(response.getGroups());

                mAdapter.setData(data);
                mAdapter.notifyDataSetChanged();
            } else {
                showError(App.getErrorMessage(context, error.getCode()));
            }
        }
    }

    @Override
    public void loadFavorites(FavoriteResponse response) {
        if (response != null) {
            tv.zalvevan.iptv.api.entities.Error error = response.getError();
            TimeHelper.setRealTime(response.getServerTime());
            if (error == null) {
                App.setFavoriteChannels(response);
                // Channels are requested only after favorites are stored, because loadChannels
                // reads them.
                viewModel.fetchChannels();
            } else {
                showError(App.getErrorMessage(context, error.getCode()));
            }
        }
    }

    private void setUpRecyclerView() {
        ExpandableListView list = findViewById(R.id.channels);
        list.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            Object childItem = mAdapter.getChild(groupPosition, childPosition);
            // Only Channel children start playback. Returning false reports the click as not
            // consumed.
            if (childItem instanceof Channel) {
                onClickLive((Channel) childItem);
            }
            return false;
        });
        mAdapter = new ChannelExpandableListAdapter(context);
        list.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first load starts here, after onCreate, and runs again each time the screen returns.
        loadData();
    }
}
