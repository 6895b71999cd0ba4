/*
 * Lists the channel groups as cards in a vertical grid and opens the channels of a group when its
 * card is clicked. Loading follows the same chain as the channel list: when App holds no
 * favourites, favourites are fetched and stored first and then channels are requested.
 * loadChannels fills the grid from the groups in the response. It puts a synthetic favourites
 * group with id -1 in front whenever the favourite map is non-empty.
 */
package tv.zalvevan.iptv.fragment.tv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.activity.tv.BrowseErrorActivity;
import tv.zalvevan.iptv.activity.tv.ChannelsActivity;
import tv.zalvevan.iptv.api.entities.ChannelListResponse;
import tv.zalvevan.iptv.api.entities.FavoriteResponse;
import tv.zalvevan.iptv.api.entities.Group;
import tv.zalvevan.iptv.api.viewmodel.ChannelView;
import tv.zalvevan.iptv.api.viewmodel.ChannelViewModel;
import tv.zalvevan.iptv.helper.TimeHelper;
import tv.zalvevan.iptv.presenter.CardPresenterGroup;
import tv.zalvevan.iptv.presenter.PicassoBackgroundManager;

/*
 * Класс отвечает за список категорий каналов в VerticalGridFragment
 */
public class GroupsFragment extends BaseVerticalGridFragment<ChannelViewModel> implements ChannelView {
    private PicassoBackgroundManager mPicassoBackgroundManager;
    private ArrayObjectAdapter mAdapter;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        viewModel = new ChannelViewModel();
        viewModel.attach(this);
        loadRows();
        setupUIElements();
        setupEventListeners();

        mPicassoBackgroundManager = new PicassoBackgroundManager(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        mPicassoBackgroundManager.updateBackgroundWithDelay(R.drawable.background);
    }

    /**
     * A null favourite map means favourites have not been loaded yet. loadFavorites stores them
     * and then calls fetchChannels, so loadChannels can read the map.
     */
    private void loadRows() {
        if (App.getFavoriteChannels() == null)
            viewModel.fetchFavorites();
        else
            viewModel.fetchChannels();
    }

    private void setupUIElements() {
        VerticalGridPresenter verticalGridPresenter = new VerticalGridPresenter();
        // The column count is taken from App, the same setting ChannelsFragment uses.
        verticalGridPresenter.setNumberOfColumns(App.getCountColumns());

        setGridPresenter(verticalGridPresenter);

        mAdapter = new ArrayObjectAdapter(new CardPresenterGroup());
        setAdapter(mAdapter);
    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(new ItemViewClickedListener());
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof Group) {
                Group group = (Group) item;
                Intent intent = new Intent(getActivity(), ChannelsActivity.class);
                // The group id goes out as the "group" extra. The synthetic favourites card sends
                // -1, which ChannelsFragment treats as favourites mode.
                intent.putExtra("group", group.getId());
                getActivity().startActivity(intent);
            } else if (item instanceof String) {
                String text = (String) item;
                // A string item containing the error_fragment text opens BrowseErrorActivity;
                // other strings are toasted.
                if (text.contains(getString(R.string.error_fragment))) {
                    Intent intent = new Intent(getActivity(), BrowseErrorActivity.class);
                    startActivity(intent);
                } else {
                    App.showToast(text);
                }
            }
        }
    }

    @Override
    public void loadChannels(ChannelListResponse response) {
        if (response != null) {
            tv.zalvevan.iptv.api.entities.Error error = response.getError();
            // The server time is recorded from every non-null response, even one that carries an
            // error.
            TimeHelper.setRealTime(response.getServerTime());
            if (error == null) {
                mAdapter.clear();
                // The favourites card is added only when at least one favourite exists, and always
                // as the first item. With an empty map only the server's groups appear.
                if (App.getFavoriteChannels().size() > 0)
                    mAdapter.add(new Group(-1L, getString(R.string.category_favorite)));
                for (Group group : response.getGroups()) {
                    mAdapter.add(group);
                }
                mAdapter.notifyArrayItemRangeChanged(0, mAdapter.size());
            } else {
                // On an error response the previous grid items stay, and the message mapped from
                // the error code is shown.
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
                // Storing the favourites before fetchChannels lets loadChannels decide whether to
                // add the favourites card.
                App.setFavoriteChannels(response);
                viewModel.fetchChannels();
            } else {
                App.showToast(App.getErrorMessage(context, error.getCode()));
            }
        }
    }
}
