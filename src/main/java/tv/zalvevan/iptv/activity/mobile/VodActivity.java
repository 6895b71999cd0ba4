/*
 * Shows a paged VOD list in a RecyclerView, with a genre spinner and a search field in the toolbar
 * menu. The fields type, currentGenre and query decide which request loadNextDataFromApi sends,
 * and a non-empty query takes priority over type and genre. Filter changes clear the adapter and
 * ask for the first page, the endless scroll listener asks for later pages, and onResume reloads
 * both the first page and the genre list. Responses come back through the VodView callbacks, which
 * apply server time and then either show an error or hand the rows to an adapter.
 */
package tv.zalvevan.iptv.activity.mobile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.Constants;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.activity.AppActivity;
import tv.zalvevan.iptv.adapter.GenreArrayAdapter;
import tv.zalvevan.iptv.adapter.VodRecyclerAdapter;
import tv.zalvevan.iptv.api.entities.Error;
import tv.zalvevan.iptv.api.entities.Genre;
import tv.zalvevan.iptv.api.entities.GenreResponse;
import tv.zalvevan.iptv.api.entities.VodResponse;
import tv.zalvevan.iptv.api.viewmodel.VodView;
import tv.zalvevan.iptv.api.viewmodel.VodViewModel;
import tv.zalvevan.iptv.helper.TimeHelper;
import tv.zalvevan.iptv.view.CustomSpinner;
import tv.zalvevan.iptv.view.EndlessRecyclerViewScrollListener;
import tv.zalvevan.iptv.view.HackyLinearLayoutManager;

public class VodActivity extends AppActivity<VodViewModel> implements VodView {
    /**
     * Nothing in this class reassigns it, so every non-search request uses this type.
     */
    private String type = Constants.VOD_TYPE_LAST;
    /**
     * Null until the user picks a genre in the spinner; picking the first entry sets it to an
     * empty string, not null.
     */
    private String currentGenre;
    private int sort = 0;
    /**
     * Null or empty means no search; it is set on every text change and reset to null when the
     * search view closes.
     */
    private String query;

    private RecyclerView rvList;
    private LinearLayoutManager layoutManager;
    private VodRecyclerAdapter mVodAdapter;
    private GenreArrayAdapter mGenreAdapter;
    private DrawerLayout mDrawer;
    private ActionBarDrawerToggle mToggle;
    private NavigationView mNavigationView;

    @Override
    public void onBackPressed() {
        onBackPressedTwice();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new VodViewModel();
        viewModel.attach(this);

        setContentView(R.layout.activity_vod_mobile);
        context = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mDrawer = findViewById(R.id.drawer_layout);
        mToggle = new ActionBarDrawerToggle(this, mDrawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mToggle.syncState();
        mNavigationView = findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);
        setUpSwipeRefreshLayout();
        setUpRecyclerView();
    }

    private void setUpRecyclerView() {
        // Created here so it already exists when onCreateOptionsMenu binds it to the spinner and
        // when loadGenre fills it.
        mGenreAdapter = new GenreArrayAdapter(context, android.R.layout.simple_spinner_item);
        mVodAdapter = new VodRecyclerAdapter(context);
        layoutManager = new HackyLinearLayoutManager(context);
        rvList = findViewById(R.id.rv_list);
        rvList.setLayoutManager(layoutManager);
        rvList.setAdapter(mVodAdapter);
        rvList.setHasFixedSize(true);
        // The listener's page value is passed on as the offset, so page 2 is requested as "3" by
        // loadNextDataFromApi.
        rvList.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadNextDataFromApi(page);
            }
        });
        mSwipeRefreshLayout = findViewById(R.id.swipe_container);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }
    }

    @Override
    public void loadVodFavlist(VodResponse response) {

    }

    @Override
    public void loadVod(VodResponse response) {
        if (response != null) {
            Error e = response.getError();
            TimeHelper.setRealTime(response.getServerTime());
            if (e != null) {
                showError(App.getErrorMessage(context, e.getCode()));
            } else {
                // The rows go to the adapter and the whole list is redrawn; an error leaves the
                // current rows in place.
                mVodAdapter.setData(response.getRows());
                mVodAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void loadGenre(GenreResponse response) {
        if (response != null) {
            Error e = response.getError();
            // Server time is applied before the error check, so it is updated even when the genre
            // call failed.
            TimeHelper.setRealTime(response.getServerTime());
            if (e != null) {
                showError(App.getErrorMessage(context, e.getCode()));
            } else {
                mGenreAdapter.setData(response.getGenres());
                mGenreAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume clears the list and reloads from the first page, including a return from
        // another activity.
        loadData();
    }

    @Override
    public void loadData() {
        // The cleared adapter is not redrawn here; the view refreshes when loadVod delivers the
        // new rows.
        mVodAdapter.clearData();
        // Page "1" of the active search, or of type and genre. currentGenre is null until the user
        // picks a genre.
        loadNextDataFromApi(0);
        viewModel.fetchGenre("0");
    }

    private void loadNextDataFromApi(int offset) {
        // A search sends only the query text with VOD_TYPE_TEXT, ignoring type and currentGenre.
        // For example offset 0 becomes page "1", with PAGE_COUNT rows per page.
        if (!TextUtils.isEmpty(query)) {
            viewModel.fetchVod("", Constants.VOD_TYPE_TEXT, String.valueOf(offset + 1), "", String.valueOf(Constants.PAGE_COUNT), query);
        } else {
            viewModel.fetchVod("", type, String.valueOf(offset + 1), currentGenre, String.valueOf(Constants.PAGE_COUNT), "");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vod, menu);
        MenuItem menuItemGenre = menu.findItem(R.id.action_genre);
        if (menuItemGenre != null) {
            CustomSpinner genre = (CustomSpinner) menuItemGenre.getActionView();
            if (genre != null) {
                genre.setAdapter(mGenreAdapter);
                genre.setOnItemSelectedListener(new CustomSpinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id, boolean userInteracted) {
                        // Only selections flagged as user interaction reload the list; other
                        // selection events, such as those from binding the adapter, change
                        // nothing.
                        if (userInteracted) {
                            // Position 0 stores an empty genre id; any other position takes the id
                            // of the adapter item at that index.
                            if (position == 0) {
                                currentGenre = "";
                            } else {
                                Genre g = mGenreAdapter.getItem(position);
                                currentGenre = g.getId();
                            }
                            mVodAdapter.clearData();
                            mVodAdapter.notifyDataSetChanged();
                            loadNextDataFromApi(0);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        }

        MenuItem menuItemSearch = menu.findItem(R.id.action_search);
        if (menuItemSearch != null) {
            SearchView search = (SearchView) menuItemSearch.getActionView();
            if (search != null) {
                search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Each keystroke restarts from the first page; clearing the text makes
                        // query empty, so the request falls back to type and genre.
                        query = newText;
                        mVodAdapter.clearData();
                        mVodAdapter.notifyDataSetChanged();
                        loadNextDataFromApi(0);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Returning false lets SearchView perform its default submit action; the
                        // list is already loaded by onQueryTextChange.
                        return false;
                    }
                });
                search.setOnSearchClickListener((View v) -> {
                    // The expanded search field stands in for the menu item until it collapses.
                    search.setFocusable(true);
                    search.requestFocusFromTouch();
                });
                // Returning false keeps SearchView's default close behaviour of clearing the text
                // and collapsing; query is set to null first so the reload uses type and genre.
                search.setOnCloseListener(() -> {
                    menuItemSearch.setVisible(true);
                    query = null;
                    loadNextDataFromApi(0);
                    return false;
                });
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled without any action being taken.
        return true;
    }
}
