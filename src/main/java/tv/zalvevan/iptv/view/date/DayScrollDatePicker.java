/*
 * A date strip whose buttons are rebuilt each time either end of the range is set, and which stays
 * empty until both ends are known. The selection lives in selectedDate and is shown by marking the
 * button whose tag equals it. Each rebuild resets the selection to today, taken from the
 * server-corrected clock, and then scrolls so that day is centred.
 */
package tv.zalvevan.iptv.view.date;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

import java.util.Locale;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.helper.TimeHelper;

/**
 * A horizontal strip with one button per day from the start date to the end date, both included.
 * Today starts selected, without a call to the listener; a tap selects a day and reports it.
 */
public class DayScrollDatePicker extends HorizontalScrollView {
    /**
     * Day buttons in date order; each child's tag is its LocalDate, which markSelected compares
     * with selectedDate.
     */
    private final LinearLayout days;
    private LocalDate startDate;
    private LocalDate endDate;
    /**
     * Can fall outside the range, and then no button is marked and no scroll happens.
     */
    private LocalDate selectedDate;
    private OnDateSelectedListener listener;

    public DayScrollDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        inflate(context, R.layout.day_scroll_date_picker, this);
        days = findViewById(R.id.day_scroll_date_picker_days);
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
        // Setting both ends builds twice; the first call, with the other end still null, only
        // clears the strip.
        fillDays();
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
        fillDays();
    }

    /**
     * Sets the listener told of every day the user taps.
     */
    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the buttons once both ends of the range are known.
     */
    private void fillDays() {
        days.removeAllViews();
        if (startDate == null || endDate == null) {
            return;
        }
        // Today comes from TimeHelper, so a wrong device clock does not shift it; any day tapped
        // before the rebuild is dropped.
        selectedDate = new LocalDate(TimeHelper.getTime());
        Locale locale = App.getCurrentLocale();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Both ends are included: the 1st through the 3rd gives three buttons, and an end before
        // the start gives none.
        for (LocalDate date = startDate; !date.isAfter(endDate); date = date.plusDays(1)) {
            final LocalDate day = date;
            View item = inflater.inflate(R.layout.day_scroll_date_picker_day, days, false);
            ((TextView) item.findViewById(R.id.day_scroll_date_picker_day_name))
                    .setText(DateTimeFormat.forPattern("EEE").withLocale(locale).print(day));
            ((TextView) item.findViewById(R.id.day_scroll_date_picker_day_number))
                    .setText(String.valueOf(day.getDayOfMonth()));
            ((TextView) item.findViewById(R.id.day_scroll_date_picker_month))
                    .setText(DateTimeFormat.forPattern("MMM").withLocale(locale).print(day));
            item.setTag(day);
            item.setOnClickListener(v -> {
                // Selection and marking happen before the listener runs, so the listener already
                // sees the new state.
                selectedDate = day;
                markSelected();
                if (listener != null) {
                    listener.onDateSelected(day);
                }
            });
            days.addView(item);
        }
        // Marks today's button if it is in the range, without calling the listener.
        markSelected();
        // Runs after the strip is laid out, so the selected day's position is known.
        post(() -> {
            for (int i = 0; i < days.getChildCount(); i++) {
                View item = days.getChildAt(i);
                if (item.isSelected()) {
                    // Centres the selected day: left 400, item width 100 and strip width 600 give
                    // scrollTo(150), which HorizontalScrollView clamps to its scroll range.
                    scrollTo(item.getLeft() - (getWidth() - item.getWidth()) / 2, 0);
                }
            }
        });
    }

    private void markSelected() {
        int color = ContextCompat.getColor(getContext(), R.color.day_scroll_date_picker_selected);
        for (int i = 0; i < days.getChildCount(); i++) {
            View item = days.getChildAt(i);
            // Tags are LocalDate values, so equals compares the calendar day, not the object.
            boolean selected = item.getTag().equals(selectedDate);
            item.setSelected(selected);
            item.setBackgroundColor(selected ? color : Color.TRANSPARENT);
        }
    }

    public interface OnDateSelectedListener {
        void onDateSelected(@Nullable LocalDate date);
    }
}
