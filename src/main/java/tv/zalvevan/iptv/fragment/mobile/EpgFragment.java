/*
 * Shows a channel's program guide as a scrolling list, and keeps loading neighbouring days until a
 * target time falls inside the loaded entries. The host activity supplies the channel id and name.
 * Calls to the view model's fetchEpg come back through loadEpg, which fills the adapter and then
 * hands off to selectPosition (isNext set) or scrollToPosition. Those two either settle on an
 * entry or request the previous or next day, so one request can chain into several. On TV the
 * header holds a date list that expands on focus; elsewhere a day picker is used, and init must
 * run before onCreateView.
 */
package tv.zalvevan.iptv.fragment.mobile;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.Constants;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.activity.PlayerChannelActivity;
import tv.zalvevan.iptv.adapter.DateAdapter;
import tv.zalvevan.iptv.adapter.EpgRecyclerAdapter;
import tv.zalvevan.iptv.api.entities.Epg;
import tv.zalvevan.iptv.api.entities.EpgResponse;
import tv.zalvevan.iptv.api.viewmodel.EpgFragmentView;
import tv.zalvevan.iptv.api.viewmodel.EpgFragmentViewModel;
import tv.zalvevan.iptv.helper.TimeHelper;
import tv.zalvevan.iptv.view.HackyLinearLayoutManager;
import tv.zalvevan.iptv.view.date.DayScrollDatePicker;

public class EpgFragment extends BaseFragment<EpgFragmentViewModel> implements EpgFragmentView {

    private final static String TAG = EpgFragment.class.getSimpleName();
    /**
     * Host activity, cast in init; it supplies the channel id and name for the fetches started
     * inside this fragment, and any other kind of host makes init throw ClassCastException.
     */
    public PlayerChannelActivity context;
    private EpgRecyclerAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private ValueAnimator mAnim;
    private TextView mDateText;
    private TextView mName;
    private DayScrollDatePicker datePicker;
    private ListView mDateView;
    private RecyclerView mList;
    private View viewLayout;
    /**
     * Start time in seconds of the last reload, 0 until then; selectCurrentDate multiplies it by
     * 1000 to choose the highlighted day.
     */
    private long currentGmt = 0;

    public EpgFragment() {}

    /**
     * Must be called before the view is created, since onCreateView reads the adapter, layout
     * manager and context set here.
     */
    public void init(Context context) {
        this.viewModel = new EpgFragmentViewModel();
        this.viewModel.attach(this);
        this.viewModel.initStore();
        this.mLinearLayoutManager = new HackyLinearLayoutManager(context, RecyclerView.VERTICAL, false);
        this.mAdapter = new EpgRecyclerAdapter(context);
        this.context = (PlayerChannelActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewLayout = inflater.inflate(R.layout.fragment_epg, container, false);
        ViewStub stub = viewLayout.findViewById(R.id.header);
        // Only the TV branch sets mName, mDateText and mDateView, and only the other branch sets
        // datePicker; the null checks on these fields later depend on that split.
        if (App.isTv()) {
            stub.setLayoutResource(R.layout.header_tv);
            mDateText = stub.inflate().findViewById(R.id.date);
            mName = viewLayout.findViewById(R.id.name);
            mName.setText(context.getNameChannelEpg());
            mDateText.setText(TimeHelper.getFormattedDate(new Date().getTime()));
            mDateView = viewLayout.findViewById(R.id.date_list);
            mDateView.setVisibility(View.VISIBLE);
            // Focus changes that arrive while an animation is running are dropped rather than
            // starting a second animation over its margins.
            mDateView.setOnFocusChangeListener((v, hasFocus) -> {
                if (mAnim != null && mAnim.isRunning()) {
                    return;
                }
                expandAnimation(hasFocus);
            });
            initDateView(mDateView);
        } else {
            stub.setLayoutResource(R.layout.header);
            datePicker = stub.inflate().findViewById(R.id.date_picker);
            long localTime = TimeHelper.getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_PATTERN, App.getCurrentLocale());
            String formatted = dateFormat.format(localTime);
            // Formatting with DATE_PATTERN and parsing back keeps only what the pattern holds, so
            // the picker range is built from the current date.
            long defaultTime = TimeHelper.getTimeFromDate(formatted);
            LocalDateTime defaultDate = new LocalDateTime(defaultTime);
            datePicker.setStartDate(defaultDate.minusDays(Constants.MAX_EPG_DAYS).toLocalDate());
            datePicker.setEndDate(defaultDate.plusDays(7).toLocalDate());
            // A pick replaces the list for that date with utStart 0, so scrollToPosition starts at
            // index 0 and scrolls to the top entry.
            datePicker.setOnDateSelectedListener(date -> {
                if (date != null) {
                    viewModel.fetchEpg(String.valueOf(context.getIdChannelEpg()), TimeHelper.getParamDate(date), 0, false, true, false);
                }
            });
        }
        mList = viewLayout.findViewById(R.id.list);
        mList.setLayoutManager(mLinearLayoutManager);
        mList.setAdapter(mAdapter);
        return viewLayout;
    }

    /**
     * Reloads the guide for channelId around utStart (seconds, 0 meaning now) and replaces the
     * list; isNext decides whether the answer selects the matching entry or only scrolls to it.
     * The highlight is cleared first, so no stale selection stays up while the request runs.
     */
    public void reload(int channelId, long utStart, boolean isNext) {
        currentGmt = utStart;
        long defaultTime = utStart > 0 ? utStart * 1000 : TimeHelper.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_PATTERN, App.getCurrentLocale());
        String formatted = dateFormat.format(defaultTime);
        if (mName != null) {
            mName.setText(context.getNameChannelEpg());
        }
        if (mDateText != null) {
            mDateText.setText(TimeHelper.getFormattedDate(defaultTime));
        }
        if (mAdapter != null) {
            mAdapter.setSelected(-1);
        }
        this.viewModel.fetchEpg(String.valueOf(channelId), formatted, utStart, isNext, true, false);
    }

    @Override
    public void loadEpg(EpgResponse response, long utStart, boolean isNext, boolean refresh, boolean isPrepend, String date) {
        if (response != null) {
            tv.zalvevan.iptv.api.entities.Error error = response.getError();
            // Server time is stored even when the response carries an error.
            TimeHelper.setRealTime(response.getServerTime());
            if (error == null) {
                // With refresh set, the list is emptied first, so the response replaces it
                // instead of adding to it.
                if (refresh) {
                    mAdapter.clear();
                }
                mAdapter.setData(response.getEpg(), isPrepend, date);
                mAdapter.notifyDataSetChanged();
                if (mAdapter.getItemCount() > 0) {
                    // hasEpg tells whether this response itself brought entries; an empty day ends
                    // the chain of extra day loads in both helpers.
                    boolean hasEpg = response.getEpg() != null && response.getEpg().size() > 0;
                    if (isNext) {
                        selectPosition(utStart, date, hasEpg);
                    } else if (hasEpg) {
                        scrollToPosition(utStart, date, refresh, isPrepend);
                    }
                } else if (isPrepend) {
                    mAdapter.setSelected(1);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                // On an error the view model is cleared and the message for the error code is
                // shown, while the list is left as it was.
                viewModel.clear();
                App.showToast(App.getErrorMessage(context, error.getCode()));
            }
        }
    }

    /**
     * Returns null before init, when no adapter exists yet.
     */
    public Epg getItem(int position) {
        if (mAdapter != null) {
            return mAdapter.getItem(position);
        }
        return null;
    }

    /**
     * Scrolls, without selecting, to the last entry whose start is at or before utStart; utStart 0
     * means the top. With entries starting at 100, 200 and 300, utStart 250 scrolls to index 1,
     * 350 finds no later entry and loads the next day, and 50 matches nothing and loads the
     * previous day.
     */
    private void scrollToPosition(long utStart, String date, boolean refresh, boolean isPrepend) {
        if (mAdapter != null && mLinearLayoutManager != null) {
            int lastPosition = utStart == 0 ? 0 : -1;
            boolean isGreater = false;
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                Epg epg = mAdapter.getItem(i);
                // There is no break, so the scan runs to the end: lastPosition ends at the last
                // match, and isGreater records whether a later-starting entry follows a match.
                if (utStart >= epg.getUtStart()) {
                    lastPosition = i;
                } else {
                    if (lastPosition >= 0) {
                        isGreater = true;
                    }
                }
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_PATTERN, App.getCurrentLocale());
            long dateInMillis = TimeHelper.getTimeFromDate(date);
            // Load the next or the previous day when the target time lies outside the loaded
            // program; that day is added to the list, so the search ends once the target is inside
            if (lastPosition != -1 && !isGreater && utStart != 0) {
                // One day is added to the date of the loaded list.
                date = dateFormat.format(dateInMillis + DateUtils.DAY_IN_MILLIS);
                viewModel.fetchEpg(String.valueOf(context.getIdChannelEpg()), date, utStart, false, false, isPrepend);
            } else if (lastPosition == -1) {
                date = dateFormat.format(dateInMillis - DateUtils.DAY_IN_MILLIS);
                viewModel.fetchEpg(String.valueOf(context.getIdChannelEpg()), date, utStart, false, false, true);
            } else {
                if (mLinearLayoutManager != null) {
                    mLinearLayoutManager.scrollToPositionWithOffset(lastPosition, 0);
                }
            }
        }
    }

    /**
     * Runs the same search as scrollToPosition, but compares against entry starts shifted by
     * TimeHelper.getTimeZoneSeconds, stops at the first later entry, and highlights the result.
     * Day loads are requested with isNext set, so their answers return here. When the latest
     * response was empty (isSuccess false), no further day is requested and the position found so
     * far is applied.
     */
    public void selectPosition(long utStart, String date, boolean isSuccess) {
        if (mAdapter != null) {
            int lastPosition = utStart == 0 ? 0 : -1;
            boolean isGreater = false;
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                Epg epg = mAdapter.getItem(i);
                // With a shift of 3600 s, an entry starting at 1000 matches any utStart of 4600 or
                // more.
                if (utStart >= epg.getUtStart() + TimeHelper.getTimeZoneSeconds()) lastPosition = i;
                else {
                    if (lastPosition >= 0) {
                        isGreater = true;
                        break;
                    }
                }
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_PATTERN, App.getCurrentLocale());
            long dateInMillis = TimeHelper.getTimeFromDate(date);
            if (lastPosition != -1 && !isGreater && utStart != 0 && isSuccess) {
                date = dateFormat.format(dateInMillis + DateUtils.DAY_IN_MILLIS);
                viewModel.fetchEpg(String.valueOf(context.getIdChannelEpg()), date, utStart, true, false, false);
            } else if (lastPosition == -1 && isSuccess) {
                date = dateFormat.format(dateInMillis - DateUtils.DAY_IN_MILLIS);
                viewModel.fetchEpg(String.valueOf(context.getIdChannelEpg()), date, utStart, true, false, true);
            } else {
                mAdapter.setSelected(lastPosition);
                mAdapter.notifyDataSetChanged();
                if (mLinearLayoutManager != null) {
                    mLinearLayoutManager.scrollToPositionWithOffset(lastPosition, 0);
                }
            }
        }
    }

    /**
     * Slides the TV date list in or out by animating its right margin between the collapsed-margin
     * dimension and 0 over 500 ms, with the top and bottom margins held fixed. mAnim keeps the
     * animator so the focus listener can tell whether one is still running.
     */
    private void expandAnimation(boolean expand) {
        int bottomMargin = getResources().getDimensionPixelSize(R.dimen.tv_bottom_margin);
        int topMargin = getResources().getDimensionPixelSize(R.dimen.tv_top_margin);
        int start = expand ? getResources().getDimensionPixelSize(R.dimen.date_tv_collapsed_margin) : 0;
        int stop = expand ? 0 : getResources().getDimensionPixelSize(R.dimen.date_tv_collapsed_margin);
        mAnim = ValueAnimator.ofInt(start, stop);
        mAnim.addUpdateListener(animation -> {
            int value = (int)animation.getAnimatedValue();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    mDateView.getLayoutParams();
            layoutParams.setMargins(0, topMargin, value, bottomMargin);
            mDateView.setLayoutParams(layoutParams);
        });
        mAnim.setDuration(500);
        mAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // When expanding, the list first jumps to the day that holds currentGmt.
                if (expand) {
                    selectCurrentDate(mDateView, ((DateAdapter) mDateView.getAdapter()).getItems());
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mAnim.start();
    }

    /**
     * Fills the date list with FULL_EPG_DAYS local midnights, starting the day after today minus
     * MAX_EPG_DAYS; with values of 3 and 7 it would run from two days ago to four days ahead.
     */
    private void initDateView(ListView dateView) {
        ArrayList<Long> dates = new ArrayList<>();
        LocalDate currentTime = new LocalDateTime().minusDays(Constants.MAX_EPG_DAYS).toLocalDate();
        for (int i = 0; i < Constants.FULL_EPG_DAYS; i++) {
            currentTime = currentTime.plusDays(1);
            long millis = currentTime.toDateTimeAtStartOfDay().getMillis();
            dates.add(millis);
        }
        DateAdapter adapter = new DateAdapter(context, dates);
        dateView.setAdapter(adapter);
        dateView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            long item = (long) parent.getAdapter().getItem(position);
            String formattedDate = TimeHelper.getParamDate(new Date(item));
            // The clicked midnight becomes seconds on the zone-shifted scale that selectPosition
            // compares against. The fetch replaces the list with isNext set, so the entry under
            // way at that midnight is looked for and selected before the list collapses.
            long seconds = item / 1000 + TimeHelper.getTimeZoneSeconds();
            viewModel.fetchEpg(String.valueOf(context.getIdChannelEpg()), formattedDate, seconds, true, true, false);
            expandAnimation(false);
        });
        dateView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Highlights the item whose day holds currentGmt, that is items[i] <= now < items[i+1].
     * Position 0 is kept when nothing matches, which includes a time in the last day (that item
     * has no following bound) and a currentGmt still at 0.
     */
    private void selectCurrentDate(ListView list, List<Long> items) {
        int selectedPosition = 0;
        long now = currentGmt * 1000;
        for (int i = 0; i < items.size(); i++) {
            if (i < items.size() - 1 && now >= items.get(i) && now < items.get(i + 1)) {
                selectedPosition = i;
                break;
            }
        }
        list.setSelection(selectedPosition);
    }

    /**
     * Handles the entry at position becoming selected: it updates the TV date header and, at
     * either end of the list, loads the neighbouring day without replacing the list, so browsing
     * can go past it.
     */
    public void selectedEpgPosition(int position) {
        if (mDateText != null) {
            Epg epg = mAdapter.getItem(position);
            if (epg != null) {
                mDateText.setText(TimeHelper.getFormattedDate(epg.getUtStart() * 1000));
            }
        }
        if (position == 0) {
            Epg epg = mAdapter.getItem(position);
            if (epg != null) {
                // With entries in time order, the target is one second before the first entry on
                // the shifted scale, so once the previous day is prepended, selectPosition lands
                // on the entry just before it.
                long seconds = epg.getUtStart() + TimeHelper.getTimeZoneSeconds();
                LocalDateTime calendar = new LocalDateTime(1000 * seconds);
                viewModel.fetchEpg(String.valueOf(context.getIdChannelEpg()), TimeHelper.getParamDate(calendar.minusDays(1).toDate()), seconds - 1, true, false, true);
            }
        } else if (position == mAdapter.getItemCount() - 1) {
            Epg start = mAdapter.getItem(0);
            Epg current = mAdapter.getItem(position);
            if (start != null && current != null) {
                long dateInMillis = TimeHelper.getTimeFromDate(current.getDate());
                SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_PATTERN, App.getCurrentLocale());
                String date = dateFormat.format(dateInMillis + DateUtils.DAY_IN_MILLIS);
                // The +1 keeps the current last entry as the match, so the selection stays on it
                // while the next day, dated one day after its date, is appended.
                long justDate = current.getUtStart() + TimeHelper.getTimeZoneSeconds();
                viewModel.fetchEpg(String.valueOf(context.getIdChannelEpg()), date, justDate + 1, true, false, false);
            }
        }
    }

}
