/*
 * Shows a vertical grid of VOD cards for one list type, loads the items through VodViewModel and
 * fetches more pages as the user moves down. onCreate restores page, type, lastSize and lang from
 * saved state or intent extras. It then asks for everything up to the saved page in a single
 * request. Responses come back through loadVod or loadVodFavlist, and load appends their rows to
 * mAdapter. Selecting an item in the last two rows requests the next page, while the favorites
 * list is fetched whole without paging.
 */
package tv.zalvevan.iptv.fragment.tv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.Constants;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.activity.tv.BrowseErrorActivity;
import tv.zalvevan.iptv.activity.tv.SearchActivity;
import tv.zalvevan.iptv.activity.tv.VodInfoActivity;
import tv.zalvevan.iptv.api.entities.GenreResponse;
import tv.zalvevan.iptv.api.entities.Vod;
import tv.zalvevan.iptv.api.entities.VodResponse;
import tv.zalvevan.iptv.api.viewmodel.VodView;
import tv.zalvevan.iptv.api.viewmodel.VodViewModel;
import tv.zalvevan.iptv.helper.TimeHelper;
import tv.zalvevan.iptv.presenter.CardPresenterVod;
import tv.zalvevan.iptv.presenter.PicassoBackgroundManager;

public class VodFragment extends BaseVerticalGridFragment<VodViewModel> implements VodView {
	private static final String TAG = VodFragment.class.getSimpleName();

	/**
	 * Set in onCreate; used to build error messages in load.
	 */
	private Context context;
	/**
	 * Each instance keeps the manager of its own activity.
	 */
	private PicassoBackgroundManager mPicassoBackgroundManager = null;
	private ArrayObjectAdapter mAdapter;
	/**
	 * The list type sent to fetchVod; "favorite" switches to the favorites request and turns
	 * paging off.
	 */
	private String type = "last";
	/**
	 * The number of pages requested so far, starting at 1; it is saved so that loadRows can ask
	 * for all of them again.
	 */
	private int page = 1;
	private final int countColumns = App.getCountColumns();
	/**
	 * Items per page, countColumns times ROW_COUNT; for example, 5 and 4 give 20.
	 */
	private int pageCount = countColumns * Constants.ROW_COUNT;
	/**
	 * Size of the last batch that load received; saved and restored with the rest of the state.
	 */
	private int lastSize = 0;
	private String lang = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity();
		// The view model is attached before setItem, because setItem sends the first request.
		viewModel = new VodViewModel();
		viewModel.attach(this);

		// Saved state takes precedence over intent extras; with neither, the field defaults stay:
		// page 1, type "last" and an empty language.
		if (savedInstanceState != null) {
			this.page = savedInstanceState.getInt("page");
			this.type = savedInstanceState.getString("type");
			this.lastSize = savedInstanceState.getInt("lastSize");
			this.lang = savedInstanceState.getString("lang");
		} else {
			Bundle bundle = getActivity().getIntent().getExtras();
			if (bundle != null) {
				this.page = bundle.getInt("page", 1);
				this.type = bundle.getString("type", "last");
				this.lastSize = bundle.getInt("lastSize", 0);
				this.lang = bundle.getString("lang", "");
			}
		}
		setItem(this.type);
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
	 * Switches the list type and fetches at once. load only appends, so items already in the grid
	 * remain.
	 */
	public void setItem(String type) {
		this.type = type;
		loadRows();
	}

	private void loadRows() {
		// For example, page 3 with pageCount 20 gives a single request for page "1" with size
		// "60".
		if (!type.equals("favorite")) {
			// One request for every page up to page, so a restored grid gets back all it had shown.
			viewModel.fetchVod(this.lang, this.type, "1", "", String.valueOf(this.page * this.pageCount), "");
		} else {
			// Favorites come in one request with no paging.
			viewModel.fetchVodFavlist();
		}
	}

	private void setupUIElements() {
		VerticalGridPresenter verticalGridPresenter = new VerticalGridPresenter();
		// The column count is countColumns, which pageCount and the paging threshold also use.
		verticalGridPresenter.setNumberOfColumns(this.countColumns);
		setGridPresenter(verticalGridPresenter);

		mAdapter = new ArrayObjectAdapter(new CardPresenterVod());
		setAdapter(mAdapter);
		setSearchAffordanceColor(ContextCompat.getColor(getActivity(), R.color.search_opaque));
	}

	private void setupEventListeners() {
		setOnSearchClickedListener(view -> {
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			// Search runs with the current language filter.
			intent.putExtra("lang", lang);
			startActivity(intent);
		});
		setOnItemViewClickedListener(new ItemViewClickedListener());
		setOnItemViewSelectedListener(new ItemViewSelectedListener());
	}

	@Override
	public void loadGenre(GenreResponse data) {
		// Genre responses are ignored on this screen.
		return;
	}

	@Override
	public void loadVod(VodResponse data) {
		load(data);
	}

	@Override
	public void loadVodFavlist(VodResponse data) {
		load(data);
	}

	private void load(VodResponse data) {
		// Null responses are ignored. Server time is recorded before the error check, so an error
		// response updates it too. An error shows the message for its code instead of changing the
		// grid.
		if (data != null) {
			tv.zalvevan.iptv.api.entities.Error error = data.getError();
			TimeHelper.setRealTime(data.getServerTime());
			if (error == null) {
				if (data.getRows() != null) {
					for (Vod vod : data.getRows()) {
						mAdapter.add(vod);
					}
					// The range notified is the batch just appended; lastSize keeps the batch size.
					mAdapter.notifyArrayItemRangeChanged(mAdapter.size() - data.getRows().size(), data.getRows().size());
					this.lastSize = data.getRows().size();
				} else {
					// A response without rows resets lastSize to 0.
					this.lastSize = 0;
				}
			}
			else {
				App.showToast(App.getErrorMessage(context,error.getCode()));
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These four keys are the ones onCreate reads back.
		outState.putInt("page", this.page);
		outState.putString("type", this.type);
		outState.putInt("lastSize", this.lastSize);
		outState.putString("lang", this.lang);
	}

	private final class ItemViewClickedListener implements OnItemViewClickedListener {
		@Override
		public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
			// A Vod opens the info screen with the Vod as an extra. A String opens the error
			// screen when it contains the error_fragment text; otherwise it is shown as a toast.
			if (item instanceof Vod) {
				Vod vod = (Vod) item;
				Intent intent = new Intent(getActivity(), VodInfoActivity.class);
				intent.putExtra("vod", vod);
				getActivity().startActivity(intent);
			} else if (item instanceof String) {
				String text = (String) item;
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
		@Override
		public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
			if (item instanceof Vod && mAdapter != null) {
				// indexOf returns -1 for an item that is not in mAdapter, and that case is
				// ignored.
				int i = mAdapter.indexOf(item);
				if (i != -1) {
					// Selecting an item in the last two rows requests the next page. With 5
					// columns and 50 items, indices 40 to 49 trigger it, but only while every page
					// asked for has come in full: not while one is on its way, nor past the end.
					if ((mAdapter.size() - countColumns * 2) <= i && mAdapter.size() == page * pageCount) {
						// Favorites never page. page is raised before the request, so the size
						// check above stays false until the new page has fully arrived; for
						// example, going from page 2 to 3 with pageCount 20 needs 60 items.
						if (!type.equals("favorite")) {
							page++;
							// Only the new page is requested, pageCount items at page number page,
							// unlike loadRows, which asks for everything from page 1.
							viewModel.fetchVod(lang, type, String.valueOf(page), "", String.valueOf(pageCount), "");
						}
					}
				}
			}
		}
	}
}
