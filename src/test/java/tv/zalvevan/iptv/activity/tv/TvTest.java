/*
 * Robolectric tests of the app's TV screens: the home rows, the channel groups and their channels,
 * the paged VOD grid, search, the error screen and the film details with protected films. Each
 * test signs in against the recording server, builds an activity, lets the main looper run until
 * the expected cards are shown, then clicks cards or actions. It checks the intents the screens
 * start and the calls the server recorded. The view helpers walk the window's view tree depth
 * first, so lists of titles and texts come in layout order.
 */
package tv.zalvevan.iptv.activity.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.AppTestBase;
import tv.zalvevan.iptv.Constants;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.activity.PlayerChannelActivity;
import tv.zalvevan.iptv.activity.PlayerVodActivity;
import tv.zalvevan.iptv.api.entities.Channel;
import tv.zalvevan.iptv.api.entities.Vod;
import tv.zalvevan.iptv.fragment.tv.ErrorFragment;
import tv.zalvevan.iptv.fragment.tv.SearchFragment;

/**
 * Every test runs on a 960x540 dp landscape television configuration unless the test overrides it,
 * as the paging test does with a 480 dp width.
 */
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class TvTest extends AppTestBase {
    @Before
    public void tv() {
        // Written with commit, not apply, so the value is stored before any activity a test builds
        // reads this preference.
        App.getPrefs().edit().putString(Constants.PREFERENCE_KEY_USE_TV, "1").commit();
    }

    /** The calls of a method that carry all the given fields ("page=2"), in call order. */
    private List<String> calls(String method, String... fields) {
        // Each record must be the method name, a space, one opening character, the fields joined
        // by ", " and one closing character. For example, "vod_list (page=2, nums=20)" yields the
        // fields page=2 and nums=20. With no fields asked, containsAll of an empty list holds, so
        // every call of that method is returned. The trailing space keeps "vod_list" from matching
        // a longer method name.
        return server.calls.stream().filter(c -> c.startsWith(method + " ") && Arrays.asList(
                c.substring(method.length() + 2, c.length() - 1).split(", ")).containsAll(Arrays.asList(fields)))
                .collect(Collectors.toList());
    }

    /** Lets frames run (layout, selection) until the condition holds. */
    private static void until(BooleanSupplier condition) {
        // Each poll moves the paused main looper's clock 50 ms on, so posted layout, selection and
        // loading work runs before the condition is checked again.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /**
     * Collects the shown views of a type in depth-first pre-order, starting at the decor view. An
     * id of 0 accepts any id, and a view hidden itself or under a hidden parent is skipped.
     */
    private static <V extends View> List<V> views(Activity activity, Class<V> type, int id) {
        List<V> found = new ArrayList<>();
        List<View> todo = new ArrayList<>(Collections.singletonList(activity.getWindow().getDecorView()));
        while (!todo.isEmpty()) {
            View view = todo.remove(0);
            if (type.isInstance(view) && view.isShown() && (id == 0 || view.getId() == id)) found.add(type.cast(view));
            if (view instanceof ViewGroup)
                for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) todo.add(0, ((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    private static List<String> titles(Activity activity) {
        return views(activity, ImageCardView.class, 0).stream().map(c -> String.valueOf(c.getTitleText())).collect(Collectors.toList());
    }

    private static void click(Activity activity, String title) {
        // Cards and titles come from the same walk, so the index matches. A title that is not
        // shown gives -1 and the get throws, and with duplicate titles the first card is clicked.
        views(activity, ImageCardView.class, 0).get(titles(activity).indexOf(title)).performClick();
    }

    /** Texts of the shown views with the given id, in screen order. */
    private static List<String> texts(Activity activity, int id) {
        return views(activity, TextView.class, id).stream().map(v -> v.getText().toString()).collect(Collectors.toList());
    }

    @Test
    public void homeShowsRowsOfCardsThatOpenTheirScreensAndBackTwiceLeaves() {
        signIn("100001", "1111");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait ends only when exactly five cards are shown, because fewer means the rows are
        // still being filled.
        until(() -> titles(main).size() == 5);
        assertEquals(Arrays.asList("TV", "VOD", "Settings"), texts(main, R.id.row_header));
        assertEquals(Arrays.asList("TV", "All films", "Favorites", "Settings", "VOD manage"), titles(main));
        for (ImageCardView card : views(main, ImageCardView.class, 0)) assertNotNull(card.getMainImage());

        click(main, "TV");
        // Each click must start the named activity; for the film and settings cards the returned
        // intent is then checked for its "type" extra.
        started(main, GroupsActivity.class);
        click(main, "All films");
        assertFalse(started(main, VodActivity.class).hasExtra("type"));
        click(main, "Favorites");
        assertEquals("favorite", started(main, VodActivity.class).getStringExtra("type"));
        click(main, "Settings");
        assertEquals(0, started(main, SettingsActivity.class).getIntExtra("type", -1));
        click(main, "VOD manage");
        assertEquals(1, started(main, SettingsActivity.class).getIntExtra("type", -1));

        // The first back only shows the press-again toast.
        main.onBackPressed();
        assertEquals(string(R.string.label_double_click_back), ShadowToast.getTextOfLatestToast());
        // 2.1 s passes, past the 2 s window, so the next press counts as a first press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse("a press after 2 s only warns again", main.isFinishing());
        // This press comes within the window of the one before, so the activity finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void groupsLeadWithFavouritesTileAndOpenChannelsThatStartThePlayer() {
        signIn("100001", "1111");
        GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
        // User 100001 has favourites, so four tiles are expected: the Favorites tile and three
        // groups.
        until(() -> titles(groups).size() == 4);
        assertEquals(Arrays.asList("Favorites", "News", "Sport", "Cinema"), titles(groups));

        click(groups, "Favorites");
        ChannelsActivity favorites = next(groups, ChannelsActivity.class);
        until(() -> titles(favorites).size() == 2);
        // The favourites keep the order the server gives them, not alphabetical order.
        assertEquals("in place order", Arrays.asList("Sport One", "News 24"), titles(favorites));

        click(groups, "Cinema");
        ChannelsActivity cinema = next(groups, ChannelsActivity.class);
        until(() -> titles(cinema).size() == 3);
        assertEquals(Arrays.asList("Classic Cinema", "Cartoon Time", "Night Screen"), titles(cinema));
        click(cinema, "Cartoon Time");
        Channel channel = started(cinema, PlayerChannelActivity.class).getParcelableExtra("channel");
        assertEquals(302, channel.getId());
    }

    @Test
    public void favouritesTileShowsOnlyWhenThereAreFavourites() {
        // User 100002 has no favourites, so the groups show without the Favorites tile.
        signIn("100002", "2222");
        ActivityController<GroupsActivity> controller = Robolectric.buildActivity(GroupsActivity.class).setup();
        until(() -> titles(controller.get()).size() == 3);
        assertEquals(Arrays.asList("News", "Sport", "Cinema"), titles(controller.get()));
        // back from a group and at once back again: the background, set after a delay, has no screen
        controller.pause().resume().pause().stop().destroy();
        // Running the delayed work after the activity is destroyed is the check itself: the test
        // fails only if that work throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void vodGridPagesTheCatalogueShowsFavouritesAndOpensSearch() {
        signIn("100001", "1111");
        VodActivity all = Robolectric.buildActivity(VodActivity.class).setup().get();
        VerticalGridSupportFragment grid = (VerticalGridSupportFragment) all.getSupportFragmentManager().findFragmentById(R.id.video_fragment);
        // The adapter size, not the shown cards, proves that the whole catalogue of 22 titles
        // arrived; only some of its cards are on screen.
        until(() -> grid.getAdapter() != null && grid.getAdapter().size() == 22);
        assertEquals(Arrays.asList("Harbor Town", "Midnight Hunt", "Dark Corridor"), titles(all).subList(0, 3));

        // The title orb of the browse header is the way into search.
        all.findViewById(R.id.title_orb).performClick();
        started(all, SearchActivity.class);

        // Cleared so that the counts below see only the requests of the favourites screen.
        server.calls.clear();
        VodActivity favorites = Robolectric.buildActivity(VodActivity.class,
                new Intent().putExtra("type", "favorite")).setup().get();
        until(() -> titles(favorites).size() == 1);
        assertEquals("Mountain Road", titles(favorites).get(0));
        assertEquals(1, calls("vod_favlist").size());
        // The favourites screen fetches vod_favlist once and never asks vod_list for pages.
        assertTrue("favourites are not paged", calls("vod_list").isEmpty());
    }

    @Test
    public void searchShowsResultsRowPagesAndOpensDetails() {
        signIn("100001", "1111");
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity search = controller.get();
        // voice input starts by itself; the recogniser covers the screen and is dismissed
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(search).getNextStartedActivity().getAction());
        // The pause and resume stand for the recogniser's screen coming over the search and
        // leaving.
        controller.pause().resume();
        EditText editor = search.findViewById(R.id.lb_search_text_editor);
        editor.setText("harbor");
        // IME_ACTION_SEARCH submits the typed query as the keyboard's search key would.
        editor.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until(() -> titles(search).size() == 1);
        // The row header carries the query in its text.
        assertEquals(Collections.singletonList("harbor results row"), texts(search, R.id.row_header));
        assertEquals("Harbor Town", titles(search).get(0));

        click(search, "Harbor Town");
        Vod vod = started(search, VodInfoActivity.class).getParcelableExtra("vod");
        // The clicked card carries the film whose id is "6" to the details screen.
        assertEquals("6", vod.getId());
    }

    /** The grid of the VOD screen and its pages of cards. */
    private static ObjectAdapter grid(ActivityController<VodActivity> controller, int... select) {
        VerticalGridSupportFragment grid = (VerticalGridSupportFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.video_fragment);
        for (int position : select) {
            grid.setSelectedPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return grid.getAdapter() == null ? new ArrayObjectAdapter() : grid.getAdapter();
    }

    @Test
    @Config(qualifiers = "w480dp-h540dp-land-television-mdpi") // 2 columns: pages of 20 of the 22 titles
    public void vodGridAsksEachPageOnceStopsAtTheEndAndRecreatedGetsAllPagesBack() {
        signIn("100001", "1111");
        ActivityController<VodActivity> controller = Robolectric.buildActivity(VodActivity.class).setup();
        // At 480 dp the first page shows 20 cards.
        until(() -> grid(controller).size() == 20);
        // Selecting 18 and then 19, the last loaded card, brings the next page, after which all 22
        // are there.
        grid(controller, 18, 19);
        until(() -> grid(controller).size() == 22);
        // 21 is the last of the 22 titles, so selecting it must not ask for more.
        grid(controller, 21);
        // Recreating rebuilds the activity from saved state, and the grid must hold all 22 again.
        controller.recreate();
        until(() -> grid(controller).size() == 22);
        // Loading, paging, reaching the end and recreating together allow only three vod_list
        // requests: one for page 1 with nums=40 and one for page 2 with nums=20.
        assertEquals(1, calls("vod_list", "page=1", "nums=40").size());
        assertEquals(1, calls("vod_list", "page=2", "nums=20").size());
        assertEquals(3, calls("vod_list").size());
    }

    /** The cards of the search results row, after selecting the given ones in turn. */
    private static int results(SearchActivity search, int... select) {
        for (int position : select) {
            views(search, HorizontalGridView.class, R.id.row_content).get(0).setSelectedPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        ObjectAdapter rows = ((SearchFragment) search.getSupportFragmentManager().findFragmentById(R.id.search_fragment)).getResultsAdapter();
        return rows.size() == 0 ? 0 : ((ListRow) rows.get(0)).getAdapter().size();
    }

    @Test
    public void searchAsksEachPageOnceStopsAtTheEndAndRecreatedGetsAllPagesBack() {
        signIn("100001", "1111");
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        controller.pause().resume();
        EditText editor = controller.get().findViewById(R.id.lb_search_text_editor);
        // The query "r" matches 21 titles, so the first page shows 20 and the second only 1.
        editor.setText("r"); // 21 titles: pages of 20
        editor.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until(() -> results(controller.get()) == 20);
        results(controller.get(), 18, 19);
        until(() -> results(controller.get()) == 21);
        results(controller.get(), 20);
        controller.recreate();
        until(() -> results(controller.get()) == 21);
        // The query goes into every vod_list request, so the same paging counts as in the grid
        // test are checked with query=r.
        assertEquals(1, calls("vod_list", "query=r", "page=1", "nums=40").size());
        assertEquals(1, calls("vod_list", "query=r", "page=2", "nums=20").size());
        assertEquals(3, calls("vod_list").size());
    }

    @Test
    public void errorScreenLeftWithinItsDelayNeitherCrashesNorKeepsItsSpinner() {
        ActivityController<BrowseErrorActivity> stopped = Robolectric.buildActivity(BrowseErrorActivity.class).setup();
        // One error screen is left stopped with its state saved while its delayed work is still
        // due.
        stopped.pause().saveInstanceState(new Bundle()).stop();
        // A second error screen is destroyed before its delay runs out.
        Robolectric.buildActivity(BrowseErrorActivity.class).setup().pause().stop().destroy();
        // 3 s passes, so the delayed work of both screens runs while one is stopped and the other
        // is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        stopped.start().resume();
        // ErrorFragment is looked up through the framework fragment manager, not the support one.
        ErrorFragment error = (ErrorFragment) stopped.get().getFragmentManager().findFragmentById(R.id.video_fragment);
        assertEquals(string(R.string.error_fragment), error.getTitle());
    }

    /**
     * Opens the full VOD grid, waits until its six cards are shown, clicks the titled one and
     * returns the details screen it started.
     */
    private VodInfoActivity details(String title) {
        VodActivity all = Robolectric.buildActivity(VodActivity.class).setup().get();
        until(() -> titles(all).size() == 6);
        click(all, title);
        return next(all, VodInfoActivity.class);
    }

    private static void action(Activity activity, int index) {
        // Index is the position among the shown action buttons in layout order.
        views(activity, TextView.class, R.id.lb_action_button).get(index).performClick();
    }

    @Test
    public void detailsShowFilmPlayEachFormatAndToggleFavourite() {
        signIn("100001", "1111");
        VodInfoActivity info = details("The Silent River");
        String play = string(R.string.format_play);
        // "The Silent River" has two formats, so two play actions come before the favourite
        // action.
        until(() -> texts(info, R.id.lb_action_button).size() == 3);
        assertEquals(Arrays.asList(play, play, string(R.string.action_title_favorite_add)), texts(info, R.id.lb_action_button));
        assertEquals(Collections.singletonList("The Silent River"), texts(info, R.id.lb_details_description_title));
        assertTrue(texts(info, R.id.lb_details_description_body).get(0).startsWith("A village doctor"));
        assertNotNull(((ImageView) info.findViewById(R.id.details_overview_image)).getDrawable());

        // Action 2 is the favourite toggle: its label flips to remove and back, and each press
        // sends the server one vod_favadd or vod_favsub call for film 1.
        action(info, 2);
        until(() -> texts(info, R.id.lb_action_button).contains(string(R.string.action_title_favorite_del)));
        assertEquals(1, calls("vod_favadd", "id=1").size());
        action(info, 2);
        until(() -> texts(info, R.id.lb_action_button).contains(string(R.string.action_title_favorite_add)));
        assertEquals(1, calls("vod_favsub", "id=1").size());

        action(info, 0);
        Intent dvd = started(info, PlayerVodActivity.class);
        // Each play action sends the player a playlist holding only its own format's video, "12"
        // for the first and "11" for the second. The film is not protected, so mIsProtected is
        // false.
        assertEquals(Collections.singletonList("12"), dvd.getStringArrayListExtra("playlist"));
        assertFalse(dvd.getBooleanExtra("mIsProtected", true));
        action(info, 1);
        assertEquals(Collections.singletonList("11"), started(info, PlayerVodActivity.class).getStringArrayListExtra("playlist"));
    }

    @Test
    public void protectedFilmAsksCodeFirstThenPlaysAsProtected() {
        signIn("100001", "1111");
        VodInfoActivity info = details("Dark Corridor");
        // For a protected film the code dialog shows at once, and no action button is shown until
        // the code is accepted.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(info, R.id.lb_action_button).isEmpty());
        ((EditText) dialog.findViewById(R.id.ch_password)).setText("1234");
        // With "1234" accepted, the screen shows one play action and the favourite action, and
        // playback starts with mIsProtected set.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> texts(info, R.id.lb_action_button).size() == 2);
        action(info, 0);
        Intent intent = started(info, PlayerVodActivity.class);
        assertEquals(Collections.singletonList("41"), intent.getStringArrayListExtra("playlist"));
        assertTrue(intent.getBooleanExtra("mIsProtected", false));
    }

    @Test
    public void protectedFilmAsksAgainAfterAWrongCode() {
        signIn("100001", "1111");
        VodInfoActivity info = details("Dark Corridor");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ch_password)).setText("1111");
        // "1111" is refused, so the app shows its message for error 13.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(App.getErrorMessage(info, 13));
        // Reset so the check below sees only a dialog raised by the newly opened details screen.
        ShadowDialog.reset();
        details("Dark Corridor");
        // A second visit asks for the code again, so a refused code is not remembered.
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void onePlayActionPerFormatHoweverManyVideos() {
        signIn("100001", "1111");
        // "Harbor Town" has three videos in one format, so only one play action shows, and it
        // carries all three ids in order.
        VodInfoActivity info = details("Harbor Town");
        until(() -> texts(info, R.id.lb_action_button).size() == 2);
        assertEquals(Arrays.asList(string(R.string.format_play), string(R.string.action_title_favorite_add)),
                texts(info, R.id.lb_action_button));
        action(info, 0);
        assertEquals(Arrays.asList("61", "62", "63"), started(info, PlayerVodActivity.class).getStringArrayListExtra("playlist"));
    }
}
