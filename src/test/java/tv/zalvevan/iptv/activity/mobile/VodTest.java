/*
 * Robolectric tests cover the VOD catalogue, the genre filter, search, the detail screen and the
 * parental code, against a test server. Each call the server receives is recorded in server.calls
 * as a string starting with the method name and a space, followed by its parameters, and the tests
 * count these strings to prove which requests were sent or held back. openVod reaches VOD through
 * sign-in and the channels drawer. Rows are reached by scrolling a RecyclerView and idling the
 * looper until a holder exists at that position.
 */
package tv.zalvevan.iptv.activity.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.AppTestBase;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.activity.PlayerVodActivity;
import tv.zalvevan.iptv.api.entities.Genre;
import tv.zalvevan.iptv.view.CustomSpinner;
import tv.zalvevan.iptv.view.MyLeadingMarginSpan2;

public class VodTest extends AppTestBase {

    /** Signs in, opens VOD from the drawer of the channels screen and waits for the first page. */
    private VodActivity openVod() {
        signIn("100001", "1111");
        ChannelsActivity channels = Robolectric.buildActivity(ChannelsActivity.class).setup().get();
        ((NavigationView) channels.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_vod, 0);
        VodActivity vod = next(channels, VodActivity.class);
        // The first page holds 20 titles.
        waitFor(() -> count(vod, R.id.rv_list) == 20);
        return vod;
    }

    private static int count(android.app.Activity activity, int list) {
        return ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount();
    }

    /** The shown row at the position, scrolled to and laid out. */
    private static View row(android.app.Activity activity, int list, int position) {
        RecyclerView rv = activity.findViewById(list);
        rv.scrollToPosition(position);
        // The idle lets layout run after the scroll; without it the holder lookup can return null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private long calls(String method, String part) {
        // Counts recorded calls that begin with the method and a space and contain the part, e.g.
        // "vod_list" with "page=3," matches only third-page list calls, the comma keeping page=30
        // out.
        return server.calls.stream().filter(c -> c.startsWith(method + " ") && c.contains(part)).count();
    }

    private VodInfoActivity openTitle(VodActivity vod, int position) {
        row(vod, R.id.rv_list, position).performClick();
        return next(vod, VodInfoActivity.class);
    }

    @Test
    public void catalogueListsNewestTwentyAPageLoadsTheNextAtTheEndAndStops() {
        VodActivity vod = openVod();
        assertEquals(1, calls("vod_list", "nums=20, page=1, type=last}"));
        View first = row(vod, R.id.rv_list, 0);
        assertEquals("Harbor Town", text(first, R.id.t_main_title));
        assertTrue(text(first, R.id.t_main_description).startsWith("Life, storms"));
        assertEquals("Mountain Road", text(row(vod, R.id.rv_list, 4), R.id.t_main_title));

        // Showing the last row of the first page triggers the next page.
        row(vod, R.id.rv_list, 19);
        // Page 2 adds two titles: 20 + 2 = 22, so position 21 is the last one.
        waitFor(() -> count(vod, R.id.rv_list) == 22);
        assertEquals("Short Film 7", text(row(vod, R.id.rv_list, 21), R.id.t_main_title));
        waitFor(() -> calls("vod_list", "page=3,") == 1);
        // the empty page ends the paging: scrolling on asks for nothing more (the refresh is there
        // to wait for what the scrolling would have sent before it)
        RecyclerView rv = vod.findViewById(R.id.rv_list);
        rv.scrollBy(0, -50);
        rv.scrollBy(0, 50);
        vod.onRefresh();
        // A second genres call shows the refresh has reached the server, and with it any page the
        // scrolling would have asked for.
        waitFor(() -> calls("vod_genres", "") == 2);
        assertEquals(0, calls("vod_list", "page=4,"));
    }

    @Test
    public void genreSpinnerListsAllAndServerGenresAndOnlyAUsersPickReloads() {
        VodActivity vod = openVod();
        // The genre spinner is the toolbar menu item's action view.
        CustomSpinner spinner = (CustomSpinner) ((Toolbar) vod.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_genre).getActionView();
        // "All" from resources plus the five genres the server returns.
        waitFor(() -> spinner.getAdapter().getCount() == 6);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            names.add(((Genre) spinner.getAdapter().getItem(i)).getName());
        }
        assertEquals(Arrays.asList(string(R.string.genre_all), "Drama", "Comedy", "Adventure", "Horror", "Thriller"), names);

        // A selection made in code must not trigger a list call with a genre.
        spinner.setSelection(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("a selection by code does not reload", 20, count(vod, R.id.rv_list));
        assertEquals(0, calls("vod_list", "genre="));

        // the user opens the list and taps "Comedy"
        spinner.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView popup = null;
        // The open popup is found by scanning the window roots for a shown text1 view whose parent
        // is a ListView.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            View item = root.isShown() ? root.findViewById(android.R.id.text1) : null;
            if (item != null && item.getParent() instanceof ListView) {
                popup = (ListView) item.getParent();
            }
        }
        // Position 2 is Comedy, after All and Drama; the request below carries genre=2.
        popup.performItemClick(popup.getChildAt(2), 2, 2);
        waitFor(() -> count(vod, R.id.rv_list) == 1);
        assertEquals("Laugh Factory", text(row(vod, R.id.rv_list, 0), R.id.t_main_title));
        assertEquals(1, calls("vod_list", "genre=2, nums=20, page=1, type=last"));
    }

    @Test
    public void searchFiltersAsTypedAndClosingReturnsToTheCatalogue() {
        VodActivity vod = openVod();
        MenuItem item = ((Toolbar) vod.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        // opening the empty field shows the catalogue again; the user types once it is there
        waitFor(() -> count(vod, R.id.rv_list) == 20);
        ((SearchView) item.getActionView()).setQuery("MOUNT", false);
        waitFor(() -> count(vod, R.id.rv_list) == 1);
        assertEquals("Mountain Road", text(row(vod, R.id.rv_list, 0), R.id.t_main_title));
        assertEquals(1, calls("vod_list", "page=1, query=MOUNT, type=text"));
        // coming back from the title keeps the search
        openTitle(vod, 0);
        // Resuming after the detail screen repeats the current query, so the call count reaches
        // two and the single result stays.
        vod.onResume();
        waitFor(() -> calls("vod_list", "page=1, query=MOUNT") == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, count(vod, R.id.rv_list));

        // Collapsing the search returns to the newest-first catalogue with its 20 titles.
        item.collapseActionView();
        waitFor(() -> count(vod, R.id.rv_list) == 20);
        assertEquals("Harbor Town", text(row(vod, R.id.rv_list, 0), R.id.t_main_title));
        assertTrue("search can be opened again", item.isVisible());
    }

    @Test
    public void detailsShowTitleInfoDescriptionAndEpisodesAndPlayTheTappedOne() {
        VodActivity vod = openVod();
        VodInfoActivity info = openTitle(vod, 0);
        waitFor(() -> "Harbor Town".equals(String.valueOf(info.getSupportActionBar().getTitle())));
        // Six key/value info rows, the first being the year.
        assertEquals(6, count(info, R.id.rv_detail_info));
        View year = row(info, R.id.rv_detail_info, 0);
        assertEquals(string(R.string.field_year), text(year, R.id.t_detail_info_key));
        assertEquals("2021", text(year, R.id.t_detail_info_value));
        assertEquals("8.0", text(row(info, R.id.rv_detail_info, 5), R.id.t_detail_info_value));
        TextView description = info.findViewById(R.id.t_detail_description);
        waitFor(() -> description.getText().length() > 0);
        assertTrue(description.getText().toString().startsWith("Life, storms"));
        // The description starts with one MyLeadingMarginSpan2.
        assertEquals(1, ((Spanned) description.getText()).getSpans(0, 1, MyLeadingMarginSpan2.class).length);

        assertEquals(3, count(info, R.id.rv_detail_series));
        View episode = row(info, R.id.rv_detail_series, 1);
        assertEquals("Episode 2. The Storm", text(episode, R.id.t_video));
        episode.performClick();
        Intent play = started(info, PlayerVodActivity.class);
        // The player gets the tapped index, every episode's id and name in list order, the title
        // id, and a protection flag whose default of true means it must be written as false.
        assertEquals(1, play.getIntExtra("position", -1));
        assertEquals(Arrays.asList("61", "62", "63"), play.getStringArrayListExtra("playlist"));
        assertEquals("Episode 2. The Storm", play.getStringArrayListExtra("playlistNames").get(1));
        assertEquals("6", play.getStringExtra("id"));
        assertFalse(play.getBooleanExtra("mIsProtected", true));
    }

    @Test
    public void filmHasOnePlayRowOfItsHlsVideo() {
        // Position 5 is a film: one row labelled with the play string, and a playlist of one
        // video.
        VodInfoActivity info = openTitle(openVod(), 5);
        waitFor(() -> count(info, R.id.rv_detail_series) == 1);
        assertEquals("The Silent River", String.valueOf(info.getSupportActionBar().getTitle()));
        View play = row(info, R.id.rv_detail_series, 0);
        assertEquals(string(R.string.title_play), text(play, R.id.t_video));
        play.performClick();
        Intent intent = shadowOf(info).getNextStartedActivity();
        assertEquals(0, intent.getIntExtra("position", -1));
        assertEquals(Arrays.asList("11"), intent.getStringArrayListExtra("playlist"));
    }

    @Test
    public void emptyDescriptionLeavesTheDetailsShown() throws Exception {
        answerEveryCallWith(("{'servertime':1700000000,'film':{'name':'Brief','description':'','favorite':false,'videos':[],"
                + "'year':'-','scenario':'-','actors':'-','country':'-','genre_str':'-','id_mb':'-'}}").replace('\'', '"'));
        // The session name and value are set directly, so requests carry a session without signing
        // in.
        App.setKeySidName("sid");
        App.setKeySid("1");
        VodInfoActivity info = Robolectric.buildActivity(VodInfoActivity.class,
                new Intent(App.getInstance(), VodInfoActivity.class).putExtra("id", "9")).setup().get();
        waitFor(() -> "Brief".equals(String.valueOf(info.getSupportActionBar().getTitle())));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // An empty description still leaves all six info rows shown.
        assertEquals(6, count(info, R.id.rv_detail_info));
    }

    /**
     * The latest dialog must be showing with the parental-code title.
     */
    private static AlertDialog codeDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(string(R.string.parent_code), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        return dialog;
    }

    /**
     * Types the code into the dialog's field and presses the positive button.
     */
    private static void answer(AlertDialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.ch_password)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void protectedTitleAsksForTheCodeBeforeItsDetailsAndKeepsIt() {
        VodActivity vod = openVod();
        VodInfoActivity info = openTitle(vod, 2);
        AlertDialog dialog = codeDialog();
        // The code is asked for before any details call is sent.
        assertEquals(0, calls("vod_info", ""));
        answer(dialog, "1234");
        waitFor(() -> "Dark Corridor".equals(String.valueOf(info.getSupportActionBar().getTitle())));
        assertEquals("1234", App.getPrefs().getString("protected_code", ""));
        assertEquals(1, calls("vod_info", ""));
        // An accepted code is saved in the "protected_code" preference and sent with the details
        // request.
        assertEquals(1, calls("vod_info", "id=4, protect_code=1234"));

        // the kept code opens the next protected title without asking
        ShadowDialog.reset();
        VodInfoActivity next = openTitle(vod, 1);
        waitFor(() -> "Midnight Hunt".equals(String.valueOf(next.getSupportActionBar().getTitle())));
        // The saved code is sent by itself, so no dialog is shown for the second protected title.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongParentalCodeShowsTheServersError() {
        VodInfoActivity info = openTitle(openVod(), 1);
        answer(codeDialog(), "9999");
        // The server's error code 13 is shown through App's message lookup.
        String message = App.getErrorMessage(info, 13);
        // The snackbar text view only exists once a snackbar is shown, hence the null check.
        waitFor(() -> info.findViewById(R.id.snackbar_text) != null
                && message.equals(((TextView) info.findViewById(R.id.snackbar_text)).getText().toString()));
        assertEquals(0, count(info, R.id.rv_detail_info));
        // A rejected code is not saved, so the next protected title asks again.
        assertEquals("the next protected title asks again", "", App.getPrefs().getString("protected_code", ""));
    }
}
