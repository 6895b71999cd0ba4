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
    private PicassoBackgroundManager mPicassoBackgroundManager = null;
    private Context context;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // context must be set before loadRows, which reads the header strings through it.
        context = getActivity();
        setupUIElements(); // Настройки интерфейса
        loadRows();        // Загружаем ряды категорий
        setupEventListeners(); // Обработка нажатий
        mPicassoBackgroundManager = new PicassoBackgroundManager(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the background to the default drawable each time the screen becomes visible
        // again.
        mPicassoBackgroundManager.updateBackgroundWithDelay(R.drawable.background);
    }

    private void loadRows() {
        ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        CardPresenterMain cardPresenter = new CardPresenterMain();

        // Определяем категории
        ArrayObjectAdapter tvAdapter = new ArrayObjectAdapter(cardPresenter);
        // DefaultItem ids drive the click routing below. 2 and 6 open settings, 3 opens groups, 4
        // and 5 open VOD. A new id needs a branch in ItemViewClickedListener or its click is
        // ignored.
        DefaultItem tvItem = new DefaultItem(3, R.string.category_tv, R.drawable.icons_tv);
        tvAdapter.add(tvItem);
        // Header ids 0, 1 and 2 follow the order in which the rows are added.
        HeaderItem tvHeader = new HeaderItem(0, context.getString(R.string.category_tv));
        rowsAdapter.add(new ListRow(tvHeader, tvAdapter));

        // Определяем категорию VOD
        ArrayObjectAdapter vodAdapter = new ArrayObjectAdapter(cardPresenter);
        DefaultItem vodItem1 = new DefaultItem(5, R.string.category_all, R.drawable.icons_movies);
        DefaultItem vodItem2 = new DefaultItem(4, R.string.category_favorite, R.drawable.icons_favorite);
        vodAdapter.add(vodItem1);
        vodAdapter.add(vodItem2);
        HeaderItem vodHeader = new HeaderItem(1, context.getString(R.string.category_vod));
        rowsAdapter.add(new ListRow(vodHeader, vodAdapter));

        // Определяем категорию Настройки
        ArrayObjectAdapter settingsAdapter = new ArrayObjectAdapter(cardPresenter);
        DefaultItem settingsItem1 = new DefaultItem(2, R.string.category_settings, R.drawable.icons_settings);
        DefaultItem settingsItem2 = new DefaultItem(6, R.string.category_settings_vod_manage, R.drawable.icons_parental_control);
        settingsAdapter.add(settingsItem1);
        settingsAdapter.add(settingsItem2);
        HeaderItem settingsHeader = new HeaderItem(2, context.getString(R.string.category_settings));
        rowsAdapter.add(new ListRow(settingsHeader, settingsAdapter));

        setAdapter(rowsAdapter);
    }

    private void setupUIElements() {
        setHeadersState(BrowseSupportFragment.HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);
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
                Intent intent = null;
                Bundle arguments = new Bundle();
                // Both settings cards open SettingsActivity and are told apart by the int "type":
                // 0 for id 2 and 1 for id 6.
                if (defaultItem.getId() == 2) {
                    intent = new Intent(getActivity(), SettingsActivity.class);
                    arguments.putInt("type", 0);
                } else if (defaultItem.getId() == 6) {
                    intent = new Intent(getActivity(), SettingsActivity.class);
                    arguments.putInt("type", 1);
                } else if (defaultItem.getId() == 3) {
                    intent = new Intent(getActivity(), GroupsActivity.class);
                } else if (defaultItem.getId() == 4) {
                    intent = new Intent(getActivity(), VodActivity.class);
                    // The favourite VOD card sends the string "type" as "favorite". Id 5 opens the
                    // same activity with no "type" extra.
                    arguments.putString("type", "favorite");
                } else if (defaultItem.getId() == 5) {
                    intent = new Intent(getActivity(), VodActivity.class);
                }
                // Ids without a branch leave intent null, so the click does nothing.
                if (intent != null) {
                    intent.putExtras(arguments);
                    getActivity().startActivity(intent);
                }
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
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Состояние фрагмента намеренно не сохраняется
    }
}
