/*
 * Shows the channels of one group, or the favourite channels when the group id is -1, as cards in
 * a vertical grid. onCreate reads the group id from saved state or from the activity intent,
 * builds the grid and then asks the view model for data. In favourites mode with no cached
 * favourites, it fetches favourites first; loadFavorites stores them in App and then fetches
 * channels. loadChannels rebuilds the adapter from the response, and clicking a channel card
 * starts PlayerChannelActivity with that channel.
 */
package tv.zalvevan.iptv.fragment.tv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import java.util.Collections;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.activity.PlayerChannelActivity;
import tv.zalvevan.iptv.activity.tv.BrowseErrorActivity;
import tv.zalvevan.iptv.api.entities.Channel;
import tv.zalvevan.iptv.api.entities.ChannelListResponse;
import tv.zalvevan.iptv.api.entities.FavoriteResponse;
import tv.zalvevan.iptv.api.entities.Group;
import tv.zalvevan.iptv.api.viewmodel.ChannelView;
import tv.zalvevan.iptv.api.viewmodel.ChannelViewModel;
import tv.zalvevan.iptv.helper.TimeHelper;
import tv.zalvevan.iptv.presenter.CardPresenterChannel;
import tv.zalvevan.iptv.presenter.PicassoBackgroundManager;

/*
 * Класс отвечает за список каналов VerticalGridFragment
 */
public class ChannelsFragment extends BaseVerticalGridFragment<ChannelViewModel> implements ChannelView {
    private PicassoBackgroundManager mPicassoBackgroundManager;
    private ArrayObjectAdapter mAdapter;
    private Context context;
    /**
     * -1 selects favourites mode. Any other value is matched against group ids in loadChannels.
     */
    private Long idGroup = -1L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        viewModel = new ChannelViewModel();
        viewModel.attach(this);

        if (savedInstanceState != null) {
            // onSaveInstanceState always writes "group", so a recreated fragment keeps its mode
            // without rereading the intent.
            idGroup = savedInstanceState.getLong("group");
        } else {
            Bundle bundle = getActivity().getIntent().getExtras();
            // The "group" key matches the extra that GroupsFragment puts on its intent. An intent
            // without the key gives -1, which means favourites mode.
            if (bundle != null) idGroup = bundle.getLong("group", -1L);
        }

        // The adapter must exist before loadRows runs, because the response callbacks fill
        // mAdapter.
        setupUIElements();
        setupEventListeners();

        loadRows();
        mPicassoBackgroundManager = new PicassoBackgroundManager(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        mPicassoBackgroundManager.updateBackgroundWithDelay(R.drawable.background);
    }

    private void loadRows() {
        // Favourites mode needs the favourite map before channels can be filtered. When the map is
        // null, fetchFavorites runs and loadFavorites chains fetchChannels afterwards; otherwise
        // channels are fetched directly.
        if (idGroup == -1L) {
            if (App.getFavoriteChannels() == null)
                viewModel.fetchFavorites();
            else
                viewModel.fetchChannels();
        } else {
            viewModel.fetchChannels();
        }
    }

    private void setupUIElements() {
        VerticalGridPresenter verticalGridPresenter = new VerticalGridPresenter();
        // The column count comes from App, so the grid width follows that setting.
        verticalGridPresenter.setNumberOfColumns(App.getCountColumns());

        setGridPresenter(verticalGridPresenter);

        mAdapter = new ArrayObjectAdapter(new CardPresenterChannel());
        setAdapter(mAdapter);
    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof Channel) {
                Channel channel = (Channel) item;
                Bundle arguments = new Bundle();
                // The channel is passed as a Parcelable under "channel" for the player activity to
                // read.
                arguments.putParcelable("channel", channel);
                Intent intent = new Intent(context, PlayerChannelActivity.class);
                intent.putExtras(arguments);
                getActivity().startActivity(intent);
            } else if (item instanceof String) {
                String text = (String) item;
                // A string item that contains the error_fragment text opens BrowseErrorActivity.
                // Any other string is only shown as a toast.
                if (text.contains(getString(R.string.error_fragment))) {
                    Intent intent = new Intent(getActivity(), BrowseErrorActivity.class);
                    startActivity(intent);
                } else {
                    App.showToast(text);
                }
            }
        }
    }

    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        /**
         * Selection is deliberately left without any effect.
         */
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
        }
    }

    @Override
    public void loadChannels(ChannelListResponse response) {
        if (response != null) {
            tv.zalvevan.iptv.api.entities.Error error = response.getError();
            // The server time is recorded from every non-null response, before the error check, so
            // it is updated even when the response carries an error.
            TimeHelper.setRealTime(response.getServerTime());
            if (error == null) {
                mAdapter.clear();
                // Keeps channels from all groups whose id is a key in the favourite map, in the
                // order of their places. An empty map leaves the grid empty.
                if (idGroup == -1L) {
                    // This reads the cached favourite map, which loadRows and loadFavorites make
                    // sure is set before channels are fetched in this mode. Example: with the map
                    // {101→0, 205→1}, channel 205 from one group goes to slot 1 and channel 101
                    // from another group goes to slot 0, so the grid shows 101, then 205.
                    if (App.getFavoriteChannels().size() > 0) {
                        Group favorites = new Group(-1L, "");
                        for (Group group : response.getGroups()) {
                            for (Channel channel : group.getChannels()) {
                                Integer place = App.getFavoriteChannels().get(channel.getId());
                                if (place != null) favorites.getChannels().set(place, channel);
                            }
                        }
                        // Drops every slot left as null, so a favourite id missing from the
                        // response leaves no gap in the grid.
                        favorites.getChannels().removeAll(Collections.singleton(null));
                        mAdapter.addAll(0, favorites.getChannels());
                    }
                } else {
                    for (Group group : response.getGroups()) {
                        // Unboxing idGroup makes this a value comparison. If several groups share
                        // the id, all of their channels are appended in response order.
                        if (group.getId() == idGroup.longValue()) {
                            for (Channel channel : group.getChannels()) {
                                mAdapter.add(channel);
                            }
                        }
                    }
                }
                mAdapter.notifyArrayItemRangeChanged(0, mAdapter.size());
            } else {
                // On an error response the grid keeps its previous items, and only the message
                // mapped from the error code is shown.
                App.showToast(App.getErrorMessage(context, error.getCode()));
            }
        }
    }

    @Override
    public void loadFavorites(FavoriteResponse response) {
        if (response != null) {
            tv.zalvevan.iptv.api.entities.Error error = response.getError();
            TimeHelper.setRealTime(response.getServerTime());
            if (error == null) {
                // The map is stored before fetchChannels, because loadChannels reads it in
                // favourites mode.
                App.setFavoriteChannels(response);
                viewModel.fetchChannels();
            } else {
                App.showToast(App.getErrorMessage(context, error.getCode()));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("group", idGroup);
    }
}
