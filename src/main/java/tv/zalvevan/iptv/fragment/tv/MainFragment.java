/*
 * Builds the home screen as three fixed header rows of category cards: TV, VOD and settings. Setup
 * runs in onActivityCreated, where the UI is configured, the rows are built from DefaultItem
 * entries, and click and selection listeners are attached. Clicking a card sends its DefaultItem
 * id through an if-chain that picks the target activity and any extras. A string item either opens
 * the error screen or is toasted. The background is reset to the default drawable on each resume.
 */
package tv.zalvevan.iptv.fragment.tv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.Constants;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.activity.tv.BrowseErrorActivity;
import tv.zalvevan.iptv.activity.tv.GroupsActivity;
import tv.zalvevan.iptv.activity.tv.SettingsActivity;
import tv.zalvevan.iptv.activity.tv.VodActivity;
import tv.zalvevan.iptv.api.entities.DefaultItem;
import tv.zalvevan.iptv.presenter.CardPresenterMain;
import tv.zalvevan.iptv.presenter.PicassoBackgroundManager;

/*
 * Класс отвечает за вывод главных категорий в BrowseSupportFragment
 */
public class MainFragment extends BrowseSupportFragment {
    private static final String TAG = MainFragment.class.getSimpleName();
    /**
     * Created in onActivityCreated; onResume relies on it already existing.
     */
    private PicassoBackgroundManager mPicassoBackgroundManager = null;
    /**
     * The host activity, kept for building header titles in loadRows.
     */
    private Context context;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // context must be set before loadRows, which reads header titles through it.
        context = getActivity();
        setupUIElements(); // Настройки интерфейса
        loadRows();        // Загружаем ряды категорий
        setupEventListeners(); // Обработка нажатий
        mPicassoBackgroundManager = new PicassoBackgroundManager(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the background to the default drawable every time the screen returns to the
        // foreground.
        mPicassoBackgroundManager.updateBackgroundWithDelay(R.drawable.background);
    }

    private void loadRows() {
        // The rows adapter holds one ListRow per category, in the order they are added here.
        ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        // One card presenter instance is shared by all three rows.
        CardPresenterMain cardPresenter = new CardPresenterMain();

        // Определяем категории
        ArrayObjectAdapter tvAdapter = new ArrayObjectAdapter(cardPresenter);
        // DefaultItem ids drive the click routing below. The two settings categories open settings,
        // CATEGORY_TV opens groups, CATEGORY_ALL and CATEGORY_FAVORITE open VOD. A new id needs a
        // branch in ItemViewClickedListener or its click is ignored.
        DefaultItem tvItem = new DefaultItem(Constants.CATEGORY_TV, R.string.category_tv, R.drawable.icons_tv);
        // The TV row holds a single card, which leads to the groups screen.
        tvAdapter.add(tvItem);
        // Header ids 0, 1 and 2 follow the row order of TV, VOD and settings.
        HeaderItem tvHeader = new HeaderItem(0, context.getString(R.string.category_tv));
        rowsAdapter.add(new ListRow(tvHeader, tvAdapter));

        // Определяем категорию VOD
        ArrayObjectAdapter vodAdapter = new ArrayObjectAdapter(cardPresenter);
        // The VOD row holds two cards, all titles and favourites, in that order.
        DefaultItem vodAllItem = new DefaultItem(Constants.CATEGORY_ALL, R.string.category_all, R.drawable.icons_movies);
        DefaultItem vodFavoriteItem = new DefaultItem(Constants.CATEGORY_FAVORITE, R.string.category_favorite, R.drawable.icons_favorite);
        vodAdapter.add(vodAllItem);
        vodAdapter.add(vodFavoriteItem);
        HeaderItem vodHeader = new HeaderItem(1, context.getString(R.string.category_vod));
        rowsAdapter.add(new ListRow(vodHeader, vodAdapter));

        // Определяем категорию Настройки
        ArrayObjectAdapter settingsAdapter = new ArrayObjectAdapter(cardPresenter);
        // The settings row holds two cards: general settings and VOD management.
        DefaultItem settingsItem = new DefaultItem(Constants.CATEGORY_SETTINGS, R.string.category_settings, R.drawable.icons_settings);
        DefaultItem vodManageItem = new DefaultItem(Constants.CATEGORY_SETTINGS_VOD_MANAGE, R.string.category_settings_vod_manage, R.drawable.icons_parental_control);
        settingsAdapter.add(settingsItem);
        settingsAdapter.add(vodManageItem);
        HeaderItem settingsHeader = new HeaderItem(2, context.getString(R.string.category_settings));
        rowsAdapter.add(new ListRow(settingsHeader, settingsAdapter));

        // The rows are fixed at build time; nothing here reloads or changes them later.
        setAdapter(rowsAdapter);
    }

    private void setupUIElements() {
        // Shows the header column on the left. The next line lets Back return focus from the rows
        // to the headers.
        setHeadersState(BrowseSupportFragment.HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);
        // The brand colour is resolved from resources against the host activity.
        setBrandColor(ContextCompat.getColor(getActivity(), R.color.grey900));
    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof DefaultItem) {
                DefaultItem defaultItem = (DefaultItem) item;
                // intent stays null for an id with no branch, and then nothing starts.
                Intent intent = null;
                // The bundle is attached even when no branch put anything in it, so TV and all-VOD
                // launches carry an empty extras bundle.
                Bundle arguments = new Bundle();
                // Both settings cards open SettingsActivity and are told apart by the int "type":
                // SETTINGS_TYPE_ALL or SETTINGS_TYPE_VOD_MANAGE.
                if (defaultItem.getId() == Constants.CATEGORY_SETTINGS) {
                    intent = new Intent(getActivity(), SettingsActivity.class);
                    arguments.putInt("type", Constants.SETTINGS_TYPE_ALL);
                } else if (defaultItem.getId() == Constants.CATEGORY_SETTINGS_VOD_MANAGE) {
                    intent = new Intent(getActivity(), SettingsActivity.class);
                    arguments.putInt("type", Constants.SETTINGS_TYPE_VOD_MANAGE);
                } else if (defaultItem.getId() == Constants.CATEGORY_TV) {
                    // The TV card opens the groups screen with no extras.
                    intent = new Intent(getActivity(), GroupsActivity.class);
                } else if (defaultItem.getId() == Constants.CATEGORY_FAVORITE) {
                    intent = new Intent(getActivity(), VodActivity.class);
                    // The favourite VOD card sends the string "type" as "favorite". CATEGORY_ALL
                    // opens the same activity with no "type" extra.
                    arguments.putString("type", "favorite");
                } else if (defaultItem.getId() == Constants.CATEGORY_ALL) {
                    intent = new Intent(getActivity(), VodActivity.class);
                }
                if (intent != null) {
                    // Extras are copied from the bundle only once an intent has been chosen.
                    intent.putExtras(arguments);
                    getActivity().startActivity(intent);
                }
            } else if (item instanceof String) {
                String text = (String) item;
                // A string item containing the error_fragment text opens BrowseErrorActivity; any
                // other string is shown as a toast.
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
    public void onSaveInstanceState(Bundle outState) {
        // Состояние фрагмента намеренно не сохраняется
    }
}
