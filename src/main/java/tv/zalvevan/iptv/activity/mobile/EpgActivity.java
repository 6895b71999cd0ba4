package tv.zalvevan.iptv.activity.mobile;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.joda.time.LocalDateTime;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.activity.AppActivity;
import tv.zalvevan.iptv.activity.PlayerChannelActivity;
import tv.zalvevan.iptv.adapter.EpgRecyclerAdapter;
import tv.zalvevan.iptv.api.entities.Channel;
import tv.zalvevan.iptv.api.entities.Epg;
import tv.zalvevan.iptv.api.entities.EpgResponse;
import tv.zalvevan.iptv.api.viewmodel.EpgActivityView;
import tv.zalvevan.iptv.api.viewmodel.EpgActivityViewModel;
import tv.zalvevan.iptv.callback.EpgDialogListener;
import tv.zalvevan.iptv.helper.TimeHelper;
import tv.zalvevan.iptv.view.HackyLinearLayoutManager;
import tv.zalvevan.iptv.view.date.DayScrollDatePicker;

/**
 * Shows one channel's programme guide for a chosen day, taking the channel and starting date from
 * the launching extras. A date picker spanning 14 days back to 7 days ahead fetches the guide
 * again through the view model. loadEpg fills the adapter and scrolls to the programme now on air.
 * Tapping an item plays its recording when the channel has an archive, or the live stream when the
 * item is on now. loadData repeats the fetch for the current date.
 */
public class EpgActivity
        extends AppActivity<EpgActivityViewModel>
        implements EpgActivityView, EpgDialogListener {
    protected Channel mChannel;
    private String mDate;
    private EpgRecyclerAdapter mAdapter;
    private RecyclerView mContainer;
    private LinearLayoutManager mLinearLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new EpgActivityViewModel();
        viewModel.attach(this);
        viewModel.initStore();

        setContentView(R.layout.activity_epg_mobile);

        context = this;

        Bundle extras = getIntent().getExtras();
        // Without extras, mChannel stays null and every fetch below is skipped.
        if (extras != null) {
            mDate = extras.getString("date");
            mChannel = extras.getParcelable("channel");
        }

        setUpSwipeRefreshLayout();
        setUpRecyclerView();
    }

    private void setUpRecyclerView() {
        DayScrollDatePicker datePicker = findViewById(R.id.date_picker);
        long timestamp = TimeHelper.getTimeFromDate(mDate);
        LocalDateTime selected = new LocalDateTime(timestamp);
        datePicker.setStartDate(selected.minusDays(14).toLocalDate());
        datePicker.setEndDate(selected.plusDays(7).toLocalDate());

        datePicker.setOnDateSelectedListener(localDate -> {
            if (localDate != null && mChannel != null) {
                // mDate is updated so that later loadData calls and loadEpg's adapter use the
                // picked day.
                mDate = TimeHelper.getParamDate(localDate);
                viewModel.fetchEpg(String.valueOf(mChannel.getId()), mDate);
            }
        });

        mContainer = findViewById(R.id.list);

        mAdapter = new EpgRecyclerAdapter(context);
        mLinearLayoutManager = new HackyLinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);

        mContainer.setLayoutManager(mLinearLayoutManager);
        mContainer.setAdapter(mAdapter);

        if (mChannel != null) {
            viewModel.fetchEpg(String.valueOf(mChannel.getId()), mDate);
        }
    }

    @Override
    public void loadData() {
        if (mChannel != null) {
            viewModel.fetchEpg(String.valueOf(mChannel.getId()), mDate);
        }
    }

    @Override
    public void loadEpg(EpgResponse response) {
        if (response != null) {
            tv.zalvevan.iptv.api.entities.Error error = response.getError();
            TimeHelper.setRealTime(response.getServerTime());
            if (error == null) {
                mAdapter.clear();
                mAdapter.setData(response.getEpg(), false, mDate);
                mAdapter.notifyDataSetChanged();

                long timenow = TimeHelper.getTimeSeconds();
                int currentEpg = 0;
                // Picks the last item whose start is before now, which assumes the items are in
                // start order. Example: starts of 100, 200 and 300 with now at 250 give index 1;
                // if now comes before every start, the list stays at the top.
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    if (timenow > mAdapter.getItem(i).getUtStart()) {
                        currentEpg = i;
                    }
                }

                mLinearLayoutManager.scrollToPositionWithOffset(currentEpg, 0);
            } else {
                // On error, the view model is cleared before the message is shown.
                viewModel.clear();
                showError(App.getErrorMessage(context, error.getCode()));
            }
        }
    }

    @Override
    public void epgItemClick(int position, boolean live) {
        // Treated as the current show unless both items are known and now lies outside them
        boolean currentEpg = true;
        Epg item = mAdapter.getItem(position);
        // An item ends where the next one begins. The last item has no next one, so it always
        // counts as current.
        Epg nextItem = mAdapter.getItem(position + 1);

        long timenow = TimeHelper.getTimeSeconds();
        // Example: with an item starting at 1000 and the next at 2000, now at 1500 keeps
        // currentEpg true, while now at 1000 or 2500 makes it false.
        if (item != null && nextItem != null && (timenow <= item.getUtStart()
                || timenow >= nextItem.getUtStart())) {
            currentEpg = false;
        }

        if (item != null && mChannel != null) {
            // Archive playback covers any programme except a current one flagged live. That
            // case, and channels without an archive, fall through to the live check.
            if (mChannel.hasArchive() && !(live && currentEpg)) {
                Bundle b = new Bundle();
                b.putParcelable("channel", mChannel);
                b.putString("epgProgname", item.getProgname());
                b.putLong("epgStart", item.getUtStart());
                // Without a next item, no end time is passed.
                if (nextItem != null) {
                    b.putLong("epgEnd", nextItem.getUtStart());
                }

                Intent intent = new Intent(context, PlayerChannelActivity.class);
                intent.putExtras(b);
                startActivity(intent);
            } else {
                // Live playback needs now to fall strictly inside the item. Example: with start
                // 1000 and next 2000, now at 1500 opens the live channel, while now at 2500 shows
                // the not-recorded message, as the last item always does.
                if (nextItem != null) {
                    timenow = TimeHelper.getTimeSeconds();
                    if (timenow > item.getUtStart() && timenow < nextItem.getUtStart()) {
                        Bundle b = new Bundle();
                        b.putParcelable("channel", mChannel);

                        Intent intent = new Intent(context, PlayerChannelActivity.class);
                        intent.putExtras(b);
                        startActivity(intent);
                    } else {
                        App.showToast(getString(R.string.show_is_not_recorded));
                    }
                } else {
                    App.showToast(getString(R.string.show_is_not_recorded));
                }
            }
        }
    }

    @Override
    public boolean getHasArchive() {
        // A null channel counts as having no archive.
        if (mChannel != null) {
            return mChannel.hasArchive();
        } else {
            return false;
        }
    }

    @Override
    public boolean overPlayer() {
        return false;
    }

    @Override
    public void selectedEpgPosition(int position) {
    }
}
