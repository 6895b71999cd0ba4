/*
 * Drives the channel and film players end to end against the local MiddlewareServer. Each test
 * signs in, builds a PlayerChannelActivity or PlayerVodActivity from the same extras the app's own
 * screens send, and then presses keys, clicks views or calls the seek bar's listener. It then
 * waits until the player's current media URL and title line show the expected stream. play is the
 * shared wait: it advances Robolectric's main-looper clock so the player's delayed work runs,
 * while url and text read the outcome back. restoreZone undoes the default time zone that the
 * guide test changes.
 */
package tv.zalvevan.iptv.activity;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.*;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import tv.zalvevan.iptv.*;
import tv.zalvevan.iptv.activity.mobile.ChannelsActivity;
import tv.zalvevan.iptv.api.entities.Channel;
import tv.zalvevan.iptv.api.entities.Group;
import tv.zalvevan.iptv.fragment.TrackSelectionDialog;
import tv.zalvevan.iptv.fragment.mobile.EpgFragment;
import tv.zalvevan.iptv.helper.RequestHelper;
import tv.zalvevan.iptv.helper.TimeHelper;

/**
 * Through AppTestBase each test starts with a new server and a reset session, so favourites,
 * stored codes and settings changed here do not leak into the next test.
 */
public class PlayerTest extends AppTestBase {
    /** News 24's "Evening News" the day before yesterday, 18:00 to 21:00 UTC. */
    private static final long EVENING = LocalDate.now(ZoneOffset.UTC).minusDays(2).atTime(18, 0).toEpochSecond(ZoneOffset.UTC);
    @After
    public void restoreZone() {
        // With null, TimeZone falls back to the zone the JVM started with, which undoes the offset
        // that guidePanelPicksGroupChannelAndProgramme sets.
        TimeZone.setDefault(null);
    }

    /** As waitFor, but the clock moves too, as the player's threads need. */
    private static void play(BooleanSupplier done) {
        // Twice waitFor's limit, because streams have to load and buffer before positions and
        // titles settle.
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before any step, so an already true condition returns at once
        // without moving the clock.
        while (!done.getAsBoolean()) {
            // The deadline is real time, so a condition that never holds fails with "timed out"
            // and does not hang the run.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Moving the shadow clock 10 ms per turn makes posted and delayed runnables fire, such
            // as progress updates and the delayed channel switch after digit entry.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // The real sleep gives the Rx and player background threads time to finish their
                // work between clock steps.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static String url(PlayerActivity<?> p) {
        // An empty string stands for "nothing is playing", so tests can assert that a refused
        // channel or film never started.
        return p.player == null ? "" : p.player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    private static String text(Activity a, int id) {
        // Non-breaking spaces in the title line become plain spaces, so expected titles can be
        // written with ordinary spaces.
        return ((TextView) a.findViewById(id)).getText().toString().replace('\u00A0', ' ');
    }

    private static void playing(PlayerActivity<?> p, String path, String title) {
        // path is matched as a suffix of the URL, and title as a regular expression against the
        // whole line, so callers can write ".*" for a part they cannot predict.
        play(() -> url(p).endsWith(path) && text(p, R.id.txt_title).matches(title));
    }

    /** With the extras the phone list, the TV grid and the guide send. */
    private static PlayerChannelActivity watch(int id, long start, String name) {
        // setup() takes the activity through create, start and resume, so the player begins
        // loading straight away.
        return Robolectric.buildActivity(PlayerChannelActivity.class, channel(id, start, name)).setup().get();
    }

    private static Intent channel(int id, long start, String name) {
        Intent intent = new Intent(App.getInstance(), PlayerChannelActivity.class);
        // The Channel is taken from the server's live list, so the extra is the same object the
        // lists would send; if the id is absent, no channel extra is set.
        for (Group g : App.getApi().getChannels(RequestHelper.prepareChannelList()).blockingGet().getGroups())
            for (Channel c : g.getChannels())
                if (c.getId() == id) intent.putExtra("channel", c);
        // A start above zero opens the archive with a window of exactly three hours, so EVENING
        // gives 18:00 to 21:00; a start of 0 leaves the extras out and plays live.
        if (start > 0) intent.putExtra("epgStart", start).putExtra("epgEnd", start + 3 * 3600).putExtra("epgProgname", name);
        return intent;
    }

    /** With the extras the film details send; files are "ID NAME". */
    private static PlayerVodActivity watchFilm(String id, int position, boolean isProtected, String... files) {
        return Robolectric.buildActivity(PlayerVodActivity.class, film(id, position, isProtected, files)).setup().get();
    }

    private static Intent film(String id, int position, boolean isProtected, String... files) {
        // list and names are kept in step, one entry per file.
        ArrayList<String> list = new ArrayList<>(), names = new ArrayList<>();
        for (String f : files) {
            // The split uses fixed offsets, so ids must be two characters long: "41 Dark Corridor"
            // gives the id "41" and the name "Dark Corridor".
            list.add(f.substring(0, 2));
            names.add(f.substring(3));
        }
        // position is the index in the playlist that starts playing, and mIsProtected makes the
        // player ask for or use the stored parental code.
        return new Intent(App.getInstance(), PlayerVodActivity.class)
                .putExtra("position", position).putExtra("playlist", list).putExtra("playlistNames", names)
                .putExtra("id", id).putExtra("mIsProtected", isProtected);
    }

    private static void key(Activity a, int... codes) {
        // Only ACTION_DOWN events are sent, and that is all these tests need to trigger the
        // player's key handling.
        for (int code : codes) a.dispatchKeyEvent(new android.view.KeyEvent(ACTION_DOWN, code));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void click(RecyclerView list, int position) {
        // A row that is off screen has no view holder, so the list is scrolled first and play
        // waits for the layout pass that binds the row.
        list.scrollToPosition(position);
        play(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void enterCode(String code) {
        // The code prompt can be posted after a network reply, so the helper waits for it before
        // filling it in.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ch_password)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing the shadow's dialogs means a later call waits for a new prompt and does not
        // grab this one, which has already been answered.
        ShadowDialog.reset();
    }

    private static void heart(Activity a, boolean full) {
        // The state is read from the resource the icon was created from: the filled heart means a
        // favourite, the outlined heart means not a favourite.
        play(() -> shadowOf(((ImageView) a.findViewById(R.id.btn_favorite)).getDrawable()).getCreatedFromResId()
                == (full ? R.drawable.ic_favorite_white_24dp : R.drawable.ic_favorite_border_white_24dp));
    }

    @Test
    public void watchChannelFromPhoneList() {
        signIn("100001", "1111");
        ChannelsActivity list = Robolectric.buildActivity(ChannelsActivity.class).setup().get();
        ExpandableListView groups = list.findViewById(R.id.channels);
        // The list fills from the server asynchronously, so the test waits until all four groups
        // are there.
        waitFor(() -> groups.getExpandableListAdapter().getGroupCount() == 4);
        groups.expandGroup(1);
        // Child 0 of group 1 is turned into its flat list position, because performItemClick takes
        // positions in the flattened list of expanded groups.
        groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        Channel c = (Channel) groups.getExpandableListAdapter().getChild(1, 0);
        // The stream URL is built from the API base by swapping "api/json/" for "stream/101.m3u8",
        // and the title uses the channel's current programme with the Live marker.
        playing(next(list, PlayerChannelActivity.class), server.apiUrl().replace("api/json/", "stream/101.m3u8"),
                "News 24   " + TimeHelper.convertToTime(c.getEpgStart()) + "   Live   " + c.getEpgProgname());
    }

    @Test
    public void protectedMarkerClearsTheStoredCode() {
        signIn("100001", "1111");
        PlayerChannelActivity p = watch(303, 0, null);
        // A wrong code shows the protected error, leaves nothing playing and drops any stored
        // code.
        enterCode("9999");
        waitForToast(string(R.string.error_protected_title));
        assertFalse(App.getPrefs().contains("protected_code"));
        assertEquals("", url(p));
        PlayerChannelActivity again = watch(303, 0, null);
        // After the right code plays, it is kept in the preferences and is used for later
        // protected content.
        enterCode("1234");
        play(() -> url(again).endsWith("/303.m3u8"));
        assertEquals("1234", App.getPrefs().getString("protected_code", ""));

        // With a wrong code already stored, the film is refused without any prompt being answered,
        // and the stored code is removed so the next attempt asks again.
        App.getPrefs().edit().putString("protected_code", "9999").commit();
        PlayerVodActivity film = watchFilm("4", 0, true, "41 Dark Corridor");
        waitFor(() -> !App.getPrefs().contains("protected_code"));
        assertEquals("", url(film));
        film = watchFilm("4", 0, true, "41 Dark Corridor");
        enterCode("1234");
        playing(film, "/vod/41.m3u8", "Dark Corridor");
    }

    @Test
    public void archiveOffsetBecomesGmtOnPlaySeekAndResume() {
        signIn("100001", "1111");
        PlayerChannelActivity p = watch(101, EVENING, "Evening News");
        // An archive request carries the programme start in epoch seconds as gmt, and the title
        // line shows R in place of Live.
        playing(p, "101.m3u8?gmt=" + EVENING, "News 24   " + TimeHelper.convertToTime(EVENING) + "   R   Evening News");
        int at = p.curPosition;
        key(p, KEYCODE_F, KEYCODE_MEDIA_FAST_FORWARD);
        // After these keys the stream is asked for again a minute past the position it had; for
        // example, at = 5000 ms gives gmt = EVENING + 65.
        play(() -> url(p).endsWith("?gmt=" + (EVENING + (at + 60000) / 1000)));
        play(() -> p.curPosition > 62000);
        click(p, R.id.btn_pause);
        // The position is in milliseconds and gmt is in seconds, so resuming asks for the stream
        // from the point where playback paused.
        long paused = EVENING + p.curPosition / 1000;
        click(p, R.id.btn_play);
        play(() -> url(p).endsWith("?gmt=" + paused));
        // back past the programme's start: the guide gives the one before and the offset in it
        int now = p.curPosition;
        // L1 goes back ten minutes, to before 18:00 while now is under ten minutes, so the player
        // switches to the programme before; now = 65000 gives gmt = EVENING + (65000 - 600000) /
        // 1000 = EVENING - 535.
        key(p, KEYCODE_BUTTON_L1);
        playing(p, "?gmt=" + (EVENING + (now - 600000) / 1000), ".* R   World in Focus");
        // the phone's seek bar hints the change from where it plays
        shadowOf(p.seekBar).getOnSeekBarChangeListener().onProgressChanged(p.seekBar, p.curPosition - 60000, true);
        // The hint is the distance from the current position, so a progress one minute behind
        // shows "-60s".
        assertTrue(text(p, R.id.t_center_text).startsWith("-60s"));
        PlayerChannelActivity live = watch(101, 0, null);
        // mEpgEnd above zero means the live programme's details have arrived, which R1 needs
        // before it reacts.
        play(() -> live.mEpgEnd > 0 && url(live).endsWith("101.m3u8"));
        key(live, KEYCODE_BUTTON_R1);
        play(() -> ShadowToast.showedToast(string(R.string.show_is_not_recorded)));
    }

    @Test
    public void digitsAndChannelKeysSwitchChannelNumberedAcrossGroups() {
        signIn("100001", "1111");
        // The stored code lets the protected channel 303 play with no prompt while the test steps
        // through channels.
        App.getPrefs().edit().putString("protected_code", "1234").commit();
        PlayerChannelActivity p = watch(101, 0, null);
        play(() -> url(p).endsWith("/101.m3u8"));
        key(p, KEYCODE_CHANNEL_DOWN);
        // CHANNEL_DOWN from 101 lands on 303, and CHANNEL_UP brings playback back to 101.
        play(() -> url(p).endsWith("/303.m3u8"));
        key(p, KEYCODE_CHANNEL_UP);
        play(() -> url(p).endsWith("/101.m3u8"));
        key(p, KEYCODE_9, KEYCODE_1, KEYCODE_2, KEYCODE_4);
        // After the four digits 9, 1, 2 and 4, the number display shows "__4".
        assertEquals("__4", text(p, R.id.t_enter_nums));
        key(p, KEYCODE_ENTER);
        // Enter switches to channel number 4, which is 202: numbers run through the channels of
        // every group, not within one group.
        play(() -> url(p).endsWith("/202.m3u8"));
        key(p, KEYCODE_5);
        // Without Enter the switch still happens once play has moved the clock on; number 5 is
        // 301.
        play(() -> url(p).endsWith("/301.m3u8"));
    }

    @Test
    @Config(qualifiers = "h200dp")
    public void guidePanelPicksGroupChannelAndProgramme() {
        signIn("100001", "1111");
        // 21:xx in the account's and the device's zone: every channel is on its last programme
        int hours = 21 - LocalTime.now(ZoneOffset.UTC).getHour();
        ZoneOffset zone = ZoneOffset.ofHours(hours > 14 ? hours - 24 : hours);
        // The account's zone on the server and the device's zone are set to the same offset, so
        // the guide and the title line agree.
        App.getApi().saveSettings(RequestHelper.prepareSaveSettings("timezone", String.valueOf(zone.getTotalSeconds() / 3600))).blockingGet();
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        PlayerChannelActivity p = watch(101, 0, null);
        play(() -> url(p).endsWith("/101.m3u8"));
        click(p, R.id.btn_more);
        ViewPager pager = p.findViewById(R.id.viewPager);
        // The More button opens the panel on page 2, the guide.
        assertTrue(p.findViewById(R.id.l_pager).isShown() && pager.getCurrentItem() == 2);
        pager.setCurrentItem(0);
        play(() -> p.pagerAdapter.getItem(0).getView() != null);
        RecyclerView channels = p.pagerAdapter.getItem(1).getView().findViewById(R.id.list);
        // Picking the group at position 2 turns the pager to the channel page and scrolls that
        // list to the group's channels.
        click(p.pagerAdapter.getItem(0).getView().findViewById(R.id.list), 2);
        assertEquals(1, pager.getCurrentItem());
        play(() -> ((LinearLayoutManager) channels.getLayoutManager()).findFirstVisibleItemPosition() >= 3);
        click(channels, 5);
        // Picking a channel turns the pager to the guide page for that channel.
        assertEquals(2, pager.getCurrentItem());
        EpgFragment guide = (EpgFragment) p.pagerAdapter.getItem(2);
        // the next day follows the day, so the programme on air has an end
        play(() -> guide.getItem(5) != null && guide.getItem(4).getProgname().equals("Bedtime Stories"));
        // yesterday's last programme: its end is looked up in the day after
        LocalDate day = LocalDate.now(zone).minusDays(1);
        // The day tabs are tagged with Joda LocalDate values, so the tab for yesterday is found by
        // an equal date.
        guide.getView().findViewWithTag(new org.joda.time.LocalDate(day.getYear(), day.getMonthValue(), day.getDayOfMonth())).performClick();
        // Yesterday's list ends with item 4: no item 5 follows it.
        play(() -> guide.getItem(5) == null && guide.getItem(4) != null);
        click(guide.getView().findViewById(R.id.list), 4);
        // Picking yesterday's last programme plays channel 302 from the archive, with gmt set to
        // 19:00 yesterday in the chosen zone, written in epoch seconds.
        playing(p, "/302.m3u8?gmt=" + day.atTime(19, 0).toEpochSecond(zone), "Cartoon Time   19:00   R   Bedtime Stories");
    }

    @Test
    public void heartSetsFavouriteShownInPhoneList() {
        signIn("100001", "1111");
        PlayerChannelActivity p = watch(101, 0, null);
        // Channel 101 starts out as a favourite for this account.
        heart(p, true);
        click(p, R.id.btn_favorite);
        heart(p, false);
        ExpandableListView groups = Robolectric.buildActivity(ChannelsActivity.class).setup().get().findViewById(R.id.channels);
        waitFor(() -> groups.getExpandableListAdapter().getGroupCount() == 4);
        // After the heart is cleared, the phone list's first group holds one channel.
        assertEquals(1, groups.getExpandableListAdapter().getChildrenCount(0));
        click(p, R.id.btn_favorite);
        heart(p, true);
        // Adding the favourite again puts 101 in App's favourite map with the value 2.
        assertEquals(Integer.valueOf(2), App.getFavoriteChannels().get(101));
    }

    @Test
    public void sizeIsKeptPerChannelAndAudioListsTracks() {
        signIn("100001", "1111");
        PlayerChannelActivity p = watch(101, 0, null);
        // The wait for track groups means the audio dialog has tracks to list when it opens.
        play(() -> p.player != null && p.player.getCurrentTrackGroups().length > 0);
        click(p, R.id.btn_size);
        // The first press on the size button moves from the default to 16:9 and shows its name in
        // the centre text.
        assertEquals("16:9", text(p, R.id.t_center_text));
        click(p, R.id.btn_audio);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(p.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof TrackSelectionDialog && ((DialogFragment) f).getDialog().isShowing()));
        PlayerChannelActivity again = watch(101, 0, null), other = watch(102, 0, null);
        click(again, R.id.btn_size);
        click(other, R.id.btn_size);
        // The size is kept per channel: 101 reopens at 16:9 and moves on to 4:3, while 102 starts
        // from the default and reaches 16:9.
        assertEquals("4:3", text(again, R.id.t_center_text));
        assertEquals("16:9", text(other, R.id.t_center_text));
    }

    @Test
    public void episodesPlayStepAndPickAndHeartSetsFavourite() {
        signIn("100002", "2222");
        // Position 1 starts the second of the three episodes.
        PlayerVodActivity p = watchFilm("6", 1, false, "61 Episode 1. Arrival", "62 Episode 2. The Storm", "63 Episode 3. Low Tide");
        playing(p, "/stream/vod/62.m3u8", "Episode 2. The Storm");
        click(p, R.id.btn_next);
        playing(p, "/vod/63.m3u8", "Episode 3. Low Tide");
        click(p, R.id.btn_prev);
        playing(p, "/vod/62.m3u8", "Episode 2. The Storm");
        click(p, R.id.btn_more);
        shadowOf(Looper.getMainLooper()).idle();
        // The More button opens the playlist dialog fragment tagged "#playlist", and its row 0 is
        // the first episode.
        click(((DialogFragment) p.getSupportFragmentManager().findFragmentByTag("#playlist")).getDialog()
                .findViewById(R.id.idRecyclerView), 0);
        playing(p, "/vod/61.m3u8", "Episode 1. Arrival");
        click(p, R.id.btn_favorite);
        heart(p, true);
        // The heart adds the whole film, id "6", to the server's VOD favourites, not the episode.
        assertEquals("6", App.getApi().getVodFavlist(RequestHelper.prepareBase()).blockingGet().getRows().get(0).getId());
        click(p, R.id.btn_favorite);
        heart(p, false);
        assertTrue(App.getApi().getVodFavlist(RequestHelper.prepareBase()).blockingGet().getRows().isEmpty());
    }

    @Test
    public void recreatedChannelPlaysOnAndSwitchedChannelShowsItsOwnHeart() {
        signIn("100001", "1111");
        ActivityController<PlayerChannelActivity> c = Robolectric.buildActivity(PlayerChannelActivity.class, channel(101, EVENING, "Evening News")).setup();
        // The recreate happens only once the archive stream is playing, so the check shows that
        // the new instance resumes it.
        play(() -> url(c.get()).contains("/101.m3u8?gmt="));
        PlayerChannelActivity p = c.recreate().get();
        play(() -> url(p).contains("/101.m3u8?gmt="));
        // 101 is a favourite, 301 is not
        key(p, KEYCODE_5);
        play(() -> url(p).endsWith("/301.m3u8"));
        heart(p, false);
    }

    @Test
    public void filmStartsAtTimeshiftKeepsScreenOnTvBarAddsUpAndRecreateResumes() {
        signIn("100002", "2222");
        ActivityController<PlayerVodActivity> c = Robolectric.buildActivity(PlayerVodActivity.class,
                film("6", 1, false, "61 Episode 1. Arrival", "62 Episode 2. The Storm").putExtra("timeshift", 600000)).setup();
        PlayerVodActivity p = c.get();
        play(() -> url(p).endsWith("/vod/62.m3u8") && p.player.getCurrentPosition() >= 600000);
        // The keep-screen-on window flag is set while the film plays.
        assertNotEquals(0, p.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // a TV's focused bar moved twice before the seek: the target is where the bar is
        App.getPrefs().edit().putString(Constants.PREFERENCE_KEY_USE_TV, "1").commit();
        int at = p.curPosition;
        // The two changes from the user stack: the hint is measured to where the bar ends up, so
        // after one minute and then two minutes the text starts with "+2".
        shadowOf(p.seekBar).getOnSeekBarChangeListener().onProgressChanged(p.seekBar, at + 60000, true);
        shadowOf(p.seekBar).getOnSeekBarChangeListener().onProgressChanged(p.seekBar, at + 120000, true);
        assertTrue(text(p, R.id.t_center_text).startsWith("+2"));
        PlayerVodActivity again = c.recreate().get();
        // The recreated activity starts the same episode again at no less than the timeshift
        // position.
        play(() -> url(again).endsWith("/vod/62.m3u8") && again.player.getCurrentPosition() >= 600000);
    }
}
