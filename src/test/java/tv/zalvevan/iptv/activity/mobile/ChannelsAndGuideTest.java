/*
 * Robolectric tests cover the phone channel list and the programme guide it opens, against a test
 * server. The list tests check the favourites group, the server groups, row texts,
 * pull-to-refresh, favourite places and the drawer targets. The guide tests check its day strip,
 * placeholders for days without data, the session error, and what a programme tap plays given the
 * time and the channel's archive. The helpers sign in, build ChannelsActivity, wait for adapters
 * to fill and reach the views inside the list, the guide and the day strip. TimeHelper's clock,
 * which tests can set, decides which programmes count as past or on air.
 */
package tv.zalvevan.iptv.activity.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.HashMap;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.AppTestBase;
import tv.zalvevan.iptv.Constants;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.activity.PlayerChannelActivity;
import tv.zalvevan.iptv.adapter.EpgRecyclerAdapter;
import tv.zalvevan.iptv.api.entities.Channel;
import tv.zalvevan.iptv.api.entities.Epg;
import tv.zalvevan.iptv.api.entities.Group;
import tv.zalvevan.iptv.helper.RequestHelper;
import tv.zalvevan.iptv.helper.TimeHelper;

public class ChannelsAndGuideTest extends AppTestBase {

    /**
     * Signs in, builds the channel screen and polls until at least one group is loaded, so callers
     * get a filled list.
     */
    private static ChannelsActivity channels(String login, String pass) {
        signIn(login, pass);
        ChannelsActivity activity = Robolectric.buildActivity(ChannelsActivity.class).setup().get();
        waitFor(() -> adapter(activity).getGroupCount() > 0);
        return activity;
    }

    /**
     * Looked up again on every call, so the helpers always see the adapter currently attached to
     * the list.
     */
    private static ExpandableListAdapter adapter(ChannelsActivity activity) {
        return ((ExpandableListView) activity.findViewById(R.id.channels)).getExpandableListAdapter();
    }

    /**
     * Joins a group's channel names with commas, e.g. "Sport One,News 24" for the first account's
     * favourites.
     */
    private static String names(ChannelsActivity activity, int group) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter(activity).getChildrenCount(group); i++) {
            sb.append(i == 0 ? "" : ",").append(((Channel) adapter(activity).getChild(group, i)).getName());
        }
        return sb.toString();
    }

    /**
     * Asks the adapter for a fresh child view instead of reading what the list shows, so it works
     * for collapsed groups; a null convertView makes it build a new row.
     */
    private static View row(ChannelsActivity activity, int group, int child) {
        return adapter(activity).getChildView(group, child, false, null, activity.findViewById(R.id.channels));
    }

    /**
     * Calls the refresh listener held in the layout's private mListener field, the same callback a
     * swipe gesture triggers, without running any gesture or animation.
     */
    private static void pull(Activity activity) {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    /** The guide of a channel, opened from its record button, once its list is filled. */
    private static EpgActivity guide(ChannelsActivity activity, int group, int child) {
        // The guide is opened by the row's record button, not by tapping the row.
        row(activity, group, child).findViewById(R.id.record).performClick();
        EpgActivity guide = next(activity, EpgActivity.class);
        waitFor(() -> epg(guide).getItemCount() > 0);
        return guide;
    }

    private static EpgRecyclerAdapter epg(EpgActivity guide) {
        return (EpgRecyclerAdapter) ((RecyclerView) guide.findViewById(R.id.list)).getAdapter();
    }

    /**
     * Start of the programme in epoch seconds, comparable with utcStart and
     * TimeHelper.getTimeSeconds.
     */
    private static long start(EpgActivity guide, int position) {
        return epg(guide).getItem(position).getUtStart();
    }

    /**
     * The strip's first child holds one view per day, and each view's tag is its LocalDate.
     */
    private static ViewGroup days(EpgActivity guide) {
        return (ViewGroup) ((ViewGroup) guide.findViewById(R.id.date_picker)).getChildAt(0);
    }

    /** Picks a day in the strip and waits for its guide. */
    private static LocalDate pick(EpgActivity guide, int index) {
        // Clearing first makes the wait below see the new day's items, not the ones already shown.
        epg(guide).clear();
        View day = days(guide).getChildAt(index);
        day.performClick();
        waitFor(() -> epg(guide).getItemCount() > 0);
        return (LocalDate) day.getTag();
    }

    private static Intent tap(EpgActivity guide, int position, boolean longTap) {
        // The holder exists only for laid-out rows, hence the screen size qualifiers on tests that
        // tap far down the list.
        View row = ((RecyclerView) guide.findViewById(R.id.list)).findViewHolderForAdapterPosition(position).itemView;
        // The assertion proves the row handled the tap; the returned intent is null when nothing
        // was started.
        assertTrue(longTap ? row.performLongClick() : row.performClick());
        return shadowOf(guide).getNextStartedActivity();
    }

    /**
     * Midnight UTC of the day in epoch seconds: the epoch millis at that midnight divided by 1000.
     */
    private static long utcStart(LocalDate day) {
        return day.toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis() / 1000;
    }

    /**
     * Searches depth-first for a shown TextView with exactly this text; the or-assignment keeps
     * going through every child and is true if any view matches.
     */
    private static boolean shows(View view, String text) {
        boolean found = view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found |= shows(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    @Test
    public void channelListShowsFavouritesThenGroupsRefreshesAndPlaysChannel() {
        ChannelsActivity activity = channels("100001", "1111");
        // The favourites group comes first, with its name taken from resources, then the three
        // server groups of the first account.
        assertEquals(4, adapter(activity).getGroupCount());
        assertEquals(string(R.string.category_favorite), ((Group) adapter(activity).getGroup(0)).getName());
        assertEquals("Sport One,News 24", names(activity, 0));
        assertEquals("News 24,World Report", names(activity, 1));

        Channel sport = (Channel) adapter(activity).getChild(0, 0);
        View row = row(activity, 0, 0);
        SimpleDateFormat hm = new SimpleDateFormat("H:mm", App.getCurrentLocale());
        assertEquals("Sport One", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // Times are kept in seconds and multiplied by 1000 for SimpleDateFormat; start and end are
        // joined by a dash, then two no-break spaces come before the programme name.
        assertEquals(hm.format(sport.getEpgStart() * 1000) + "-" + hm.format(sport.getEpgEnd() * 1000)
                + "\u00a0\u00a0" + sport.getEpgProgname(), ((TextView) row.findViewById(R.id.program)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.live).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.record).getVisibility());
        // The live mark is hidden, not removed, for Match Live (group 2, child 1).
        assertEquals(View.INVISIBLE, row(activity, 2, 1).findViewById(R.id.live).getVisibility()); // Match Live

        // the server's time zone changes: pulling the list moves the programme times
        App.getApi().saveSettings(RequestHelper.prepareSaveSettings("timezone", "1")).blockingGet();
        pull(activity);
        // Pulling re-reads the list from the server, so the first favourite's start time shifts
        // once the zone setting has changed.
        waitFor(() -> ((Channel) adapter(activity).getChild(0, 0)).getEpgStart() != sport.getEpgStart());

        ExpandableListView list = activity.findViewById(R.id.channels);
        list.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Flat position 1 is the first child, because the expanded group's header sits at 0; that
        // is Sport One, channel 201.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals(201, ((Channel) started(activity, PlayerChannelActivity.class).getParcelableExtra("channel")).getId());
    }

    @Test
    public void favouritesFollowTheirPlacesAndAreLeftOutWithoutAny() {
        signIn("100001", "1111");
        // World Report takes place 1 from Sport One, Cartoon Time comes at 3 after News 24
        for (int[] favorite : new int[][]{{102, 1}, {302, 3}}) {
            HashMap<String, String> params = RequestHelper.prepareBase();
            params.put("cid", String.valueOf(favorite[0]));
            params.put("place", String.valueOf(favorite[1]));
            App.getApi().setFavorite(params).blockingGet();
        }
        // Reopening the list shows the favourites in their new order.
        assertEquals("World Report,News 24,Cartoon Time", names(channels("100001", "1111"), 0));
        // The second account has no favourites, so that group is left out and the first group is
        // the server's News.
        assertEquals("News", ((Group) adapter(channels("100002", "2222")).getGroup(0)).getName());
    }

    @Test
    public void drawerOpensChannelsVodAndBothSettings() {
        ChannelsActivity activity = channels("100001", "1111");
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_channels, 0);
        started(activity, ChannelsActivity.class);
        nav.getMenu().performIdentifierAction(R.id.nav_vod, 0);
        started(activity, VodActivity.class);
        nav.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // A default of -1 makes the check fail if the extra is missing; the two settings items
        // differ only by this type.
        assertEquals(Constants.SETTINGS_TYPE_ALL, started(activity, SettingsActivity.class).getIntExtra(Constants.EXTRA_TYPE, -1));
        nav.getMenu().performIdentifierAction(R.id.nav_vod_manage, 0);
        assertEquals(Constants.SETTINGS_TYPE_VOD_MANAGE,
                started(activity, SettingsActivity.class).getIntExtra(Constants.EXTRA_TYPE, -1));
    }

    @Test
    @Config(qualifiers = "w320dp-h160dp") // room for two programmes
    public void guideOpensTodayOnAirAndRefreshesThePickedDay() {
        EpgActivity guide = guide(channels("100001", "1111"), 0, 0);
        LocalDate today = new LocalDate(TimeHelper.getTime());
        // The guide opens on today, and its first programme starts at UTC midnight.
        assertEquals(utcStart(today), start(guide, 0));
        int onAir = 0;
        // The on-air item is the last one that has already started, e.g. with starts at 0:00, 7:00
        // and 10:00 and the clock at noon, onAir ends at 2.
        while (onAir + 1 < epg(guide).getItemCount() && start(guide, onAir + 1) < TimeHelper.getTimeSeconds()) {
            onAir++;
        }
        LinearLayoutManager layout = (LinearLayoutManager) ((RecyclerView) guide.findViewById(R.id.list)).getLayoutManager();
        assertTrue(layout.findFirstVisibleItemPosition() <= onAir && onAir <= layout.findLastVisibleItemPosition());

        // the strip runs from 14 days back to 7 ahead, today picked
        assertEquals(22, days(guide).getChildCount());
        assertEquals(today.minusDays(14), days(guide).getChildAt(0).getTag());
        assertEquals(today.plusDays(7), days(guide).getChildAt(21).getTag());
        assertTrue(days(guide).getChildAt(14).isSelected());

        // Index 13 is one before today.
        LocalDate yesterday = pick(guide, 13);
        assertEquals(today.minusDays(1), yesterday);
        assertEquals(utcStart(yesterday), start(guide, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // On a past day every programme is over, so the list is scrolled to its last item.
        assertEquals(epg(guide).getItemCount() - 1, layout.findLastVisibleItemPosition()); // all over: the last
        epg(guide).clear();
        // The refresh reloads the picked day, not today, so its first start is still yesterday's
        // midnight.
        pull(guide);
        waitFor(() -> epg(guide).getItemCount() > 0);
        assertEquals(utcStart(yesterday), start(guide, 0));
    }

    @Test
    public void guideShowsPlaceholdersForAnEmptyDayAndTheServerError() {
        EpgActivity guide = guide(channels("100001", "1111"), 0, 0);
        // Index 0 is 14 days back.
        LocalDate day = pick(guide, 0); // beyond the days the server keeps
        assertEquals(2, epg(guide).getItemCount());
        for (int i = 0; i < 2; i++) {
            Epg item = epg(guide).getItem(i);
            assertEquals(string(R.string.no_epg), item.getProgname());
            // Each placeholder starts 43200 seconds (12 hours) after the previous one, counted
            // from the day's midnight as given by LocalDate.toDate, and its date field is
            // formatted by TimeHelper.getParamDate.
            assertEquals(day.toDate().getTime() / 1000 + i * 43200, (long) item.getUtStart());
            assertEquals(TimeHelper.getParamDate(day), item.getDate());
        }

        // A session value the server rejects: picking another day, index 15 (tomorrow), must put
        // the session error text somewhere visible on screen.
        App.setKeySid("expired");
        days(guide).getChildAt(15).performClick();
        waitFor(() -> shows(guide.getWindow().getDecorView(), string(R.string.error_session)));
    }

    @Test
    @Config(qualifiers = "w320dp-h800dp") // room for the whole day
    public void guideTapPlaysRecordingLiveOrFromStartElseSaysNotRecorded() {
        ChannelsActivity activity = channels("100001", "1111");
        EpgActivity sport = guide(activity, 0, 0);
        // at noon of the day shown: 0:00 and 7:00 are over, 10:00 is on air
        TimeHelper.setRealTime(start(sport, 0) + 43200);
        Intent past = tap(sport, 0, false);
        assertEquals(PlayerChannelActivity.class.getName(), past.getComponent().getClassName());
        // A past programme plays from its own start to the start of the next one.
        assertEquals(start(sport, 0), past.getLongExtra("epgStart", -1));
        assertEquals(start(sport, 1), past.getLongExtra("epgEnd", -1));
        Intent live = tap(sport, 2, false);
        // A tap on the on-air programme plays live, with no start time; a long tap plays it from
        // its start.
        assertFalse(live.hasExtra("epgStart"));
        assertEquals(201, ((Channel) live.getParcelableExtra("channel")).getId());
        assertEquals(start(sport, 2), tap(sport, 2, true).getLongExtra("epgStart", -1));

        EpgActivity match = guide(activity, 2, 1); // Match Live keeps no archive; 8:00 on air at noon
        TimeHelper.setRealTime(start(match, 0) + 43200);
        // On a channel without archive, a past programme starts nothing and shows a toast instead.
        assertNull(tap(match, 0, false));
        assertEquals(string(R.string.show_is_not_recorded), ShadowToast.getTextOfLatestToast());
        assertFalse(tap(match, 1, false).hasExtra("epgStart"));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        ChannelsActivity activity = channels("100002", "2222");
        activity.onBackPressed();
        assertEquals(string(R.string.label_double_click_back), ShadowToast.getTextOfLatestToast());
        // Waiting 2.1 seconds lets the first press expire, so the next press only shows the toast
        // again; the third, within the window, finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
