/*
 * Runs a leanback TV search screen that sends submitted queries for VOD items through
 * SearchViewModel and shows the results as one growing row of cards. Submitting a query clears
 * both adapters and requests the first page. loadVod appends each response to the card adapter and
 * adds the single ListRow, headed by the query, the first time results arrive. Selecting a card
 * near the end of the row requests the next page, and clicking a card opens VodInfoActivity with
 * that item. The query, page and lang are kept in the saved-state bundle, which onCreate uses to
 * fetch every loaded page again at once.
 */
package tv.zalvevan.iptv.fragment.tv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.leanback.app.SearchSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchBar;

import java.util.List;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.Constants;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.activity.tv.VodInfoActivity;
import tv.zalvevan.iptv.api.entities.Vod;
import tv.zalvevan.iptv.api.entities.VodResponse;
import tv.zalvevan.iptv.api.viewmodel.SearchView;
import tv.zalvevan.iptv.api.viewmodel.SearchViewModel;
import tv.zalvevan.iptv.helper.TimeHelper;
import tv.zalvevan.iptv.presenter.CardPresenterVod;

public class SearchFragment
        extends BaseSearchSupportFragment<SearchViewModel>
        implements SearchView, SearchSupportFragment.SearchResultProvider {
    private static final String TAG = SearchFragment.class.getSimpleName();
    /**
     * Results adapter handed to the search UI through getResultsAdapter; loadVod adds to it only
     * while it is empty, so it holds at most one ListRow.
     */
    private ArrayObjectAdapter mRowsAdapter;
    /**
     * Cards for the current query, built up across pages; this same adapter backs the ListRow, so
     * appending here grows the visible row.
     */
    private ArrayObjectAdapter listRowAdapter;
    private String mQuery;
    /**
     * Number of pages requested for the current query, starting at 1; the paging check compares
     * the card count with page * PAGE_COUNT.
     */
    private int page = 1;
    private int lastSize = 0;
    /**
     * Language value sent with every fetch, taken from saved state or from the launching intent's
     * "lang" extra, otherwise left empty.
     */
    private String lang = "";
    private Context context;
    /**
     * Used only to move focus to the results a short time after the keyboard closes.
     */
    public Handler threadHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        viewModel = new SearchViewModel();
        viewModel.attach(this);
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        listRowAdapter = new ArrayObjectAdapter(new CardPresenterVod());
        setBadgeDrawable(getActivity().getResources().getDrawable(
                R.drawable.ic_launcher_background));
        // Registering this fragment as the provider makes the search UI display mRowsAdapter.
        setSearchResultProvider(this);
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
        if (savedInstanceState != null) {
            mQuery = savedInstanceState.getString("query");
            page = savedInstanceState.getInt("page");
            lastSize = savedInstanceState.getInt("lastSize");
            lang = savedInstanceState.getString("lang");
            // After recreation both adapters start empty, so every page up to the saved one is
            // fetched again in one request to rebuild the row for the saved query, if there was one.
            if (mQuery != null)
                viewModel.fetchVod(lang, "text", "1", "", String.valueOf(page * Constants.PAGE_COUNT), mQuery);
        } else {
            // On a fresh start only lang is read from the intent; the query stays null until one
            // is submitted.
            Bundle extras = getActivity().getIntent().getExtras();
            if (extras != null) {
                lang = extras.getString("lang", "");
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SearchBar searchBar = view.findViewById(R.id.lb_search_bar);
        // The bar's listener is replaced here so that query changes and submits reach this
        // fragment's own methods.
        searchBar.setSearchBarListener(new SearchBar.SearchBarListener() {
            @Override
            public void onSearchQueryChange(String query) {
                SearchFragment.this.onQueryTextChange(query);
            }

            @Override
            public void onSearchQuerySubmit(String query) {
                SearchFragment.this.onQueryTextSubmit(query);
            }

            @Override
            public void onKeyboardDismiss(String query) {

                // Focus moves to the results 200 ms after the keyboard is dismissed.
                threadHandler.postDelayed(() -> SearchFragment.this.focusOnResults(), 200);

            }
        });
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return mRowsAdapter;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        // Returning false here means typing alone starts no search; only a submit fetches.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Both adapters are cleared first, so loadVod sees an empty row adapter and adds a fresh
        // row headed by the new query.
        mRowsAdapter.clear();
        listRowAdapter.clear();
        loadQuery(query);
        return true;
    }

    private void loadQuery(String query) {
        // Paging restarts for the new query: page 1 with PAGE_COUNT items.
        page = 1;
        mQuery = query;
        viewModel.fetchVod(lang, "text", String.valueOf(page), "", String.valueOf(Constants.PAGE_COUNT), mQuery);
    }

    @Override
    public void loadVod(VodResponse body) {

        if (body != null) {
            tv.zalvevan.iptv.api.entities.Error error = body.getError();
            // The server time is stored before the error check, so error responses update it too.
            TimeHelper.setRealTime(body.getServerTime());
            if (error == null) {
                List<Vod> rows = body.getRows();
                for (Vod row : rows
                ) {
                    listRowAdapter.add(row);
                }
                // The range covers only the cards just appended; for example, 20 cards followed by
                // a 20-card page gives start 20 and count 20.
                listRowAdapter.notifyArrayItemRangeChanged(listRowAdapter.size() - body.getRows().size(), body.getRows().size());
                lastSize = body.getRows().size();
                // Later pages only extend listRowAdapter, which the existing row already shares;
                // the header keeps the query that was active when the first page arrived.
                if (mRowsAdapter.size() == 0) {
                    String cardRowName = mQuery + " results row";
                    HeaderItem header = new HeaderItem(0, cardRowName);
                    mRowsAdapter.add(
                            new ListRow(
                                    header,
                                    listRowAdapter));
                }
            } else {
                // On error the adapters are left as they were and only a toast is shown.
                App.showToast(App.getErrorMessage(context, error.getCode()));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are the ones onCreate reads back.
        outState.putString("query", mQuery);
        outState.putInt("page", page);
        outState.putInt("lastSize", lastSize);
        outState.putString("lang", lang);
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(
                Presenter.ViewHolder itemViewHolder,
                Object item, RowPresenter.ViewHolder rowViewHolder,
                Row row) {
            Intent intent = new Intent(getActivity(), VodInfoActivity.class);
            // The row holds only Vod items, so the cast holds; the item travels to VodInfoActivity
            // as the "vod" extra.
            intent.putExtra("vod", (Vod) item);
            getActivity().startActivity(intent);
        }
    }

    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof Vod) {
                ListRow listRow = (ListRow) row;
                if (listRow != null) {
                    ArrayObjectAdapter arrayObjectAdapter = (ArrayObjectAdapter) listRow.getAdapter();
                    int indexOfCurrentItem = arrayObjectAdapter.indexOf(item);
                    // Load the next page once the selection nears the end of the row, while every
                    // page asked for has come in full (none on its way, not past the end)
                    if (indexOfCurrentItem != -1 && (arrayObjectAdapter.size() - 6) <= indexOfCurrentItem
                            && arrayObjectAdapter.size() == page * Constants.PAGE_COUNT) {
                        // Example with PAGE_COUNT 20: on page 1 with 20 cards, selecting index 14
                        // or later fetches page 2. While that page is pending, the size stays 20,
                        // which is not 40, so no duplicate request goes out. If a page comes back
                        // short, the size never again equals page * PAGE_COUNT, so paging stops.
                        page++;
                        viewModel.fetchVod(lang, "text", String.valueOf(page), "", String.valueOf(Constants.PAGE_COUNT), mQuery);
                    }
                }
            }
        }
    }

}
