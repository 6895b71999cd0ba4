package tv.zalvevan.iptv.helper;

import org.joda.time.LocalDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.Constants;

/**
 * Clock corrected by the server's time: every reply's servertime moves the offset, so getTime
 * follows the server even when the device clock is wrong.
 */
public class TimeHelper {

    private static long offset = 0;

    /**
     * serverTime is in Unix seconds; a reply without it leaves the offset as it was.
     */
    public static void setRealTime(Long serverTime) {
        if (serverTime != null) {
            offset = serverTime * 1000 - System.currentTimeMillis();
        }
    }

    public static long getTime() {
        return System.currentTimeMillis() + offset;
    }

    public static long getTimeSeconds() {
        return getTime() / 1000;
    }

    /**
     * Start of the day given as ddMMyy, in ms; 0 when the text is not such a date.
     */
    public static long getTimeFromDate(String date) {
        try {
            return new SimpleDateFormat(Constants.DATE_PATTERN, App.getCurrentLocale()).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    public static String getParamDate(LocalDate date) {
        return getParamDate(date.toDate());
    }

    public static String getParamDate(Date date) {
        return new SimpleDateFormat(Constants.DATE_PATTERN, App.getCurrentLocale()).format(date);
    }

    /**
     * Offset of the device's time zone from UTC now, in seconds.
     */
    public static long getTimeZoneSeconds() {
        return TimeZone.getDefault().getOffset(getTime()) / 1000;
    }

    public static String getFormattedDate(long milliseconds) {
        return new SimpleDateFormat(Constants.DATE_DAY_PATTERN, App.getCurrentLocale()).format(milliseconds);
    }

    /**
     * Unix seconds as H:mm.
     */
    public static String convertToTime(long seconds) {
        return new SimpleDateFormat("H:mm", App.getCurrentLocale()).format(seconds * 1000);
    }

    /**
     * A duration as H:mm:ss, or mm:ss under an hour.
     */
    public static String millisecondsToString(long milliseconds) {
        long seconds = milliseconds / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(App.getCurrentLocale(), "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(App.getCurrentLocale(), "%02d:%02d", seconds / 60 % 60, seconds % 60);
    }
}
