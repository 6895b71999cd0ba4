/*
 * Tests the phone and TV settings screens listed in SCREENS against the local server. open builds
 * either screen with EXTRA_TYPE 0 for general settings or 1 for the VOD rating filters. row finds
 * a preference row by its visible title, and choose, changeCode and enterCode work the dialogs
 * that tapping a row opens. After each change the tests read the value back from the server
 * through serverSettings, serverRates and serverRate, and compare it with the summary shown under
 * the row. The parental code sits in the PREFERENCE_KEY_PROTECTED_CODE preference, which several
 * tests clear or fill in before opening the filters.
 */
package tv.zalvevan.iptv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.AppTestBase;
import tv.zalvevan.iptv.Constants;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.activity.mobile.SettingsActivity;
import tv.zalvevan.iptv.api.entities.Settings;
import tv.zalvevan.iptv.api.entities.UserRatesResponse;
import tv.zalvevan.iptv.helper.RequestHelper;

// tall enough for every setting's row
@Config(qualifiers = "w480dp-h1200dp")
public class SettingsTest extends AppTestBase {
    /**
     * MODES and MODE_TITLES are index-aligned with the positions of the mode dialog: position 0, 1
     * and 2 map to a server action and to the summary shown for it.
     */
    private static final String[] MODES = {"show", "hide", "pass"};
    private static final String[] MODE_TITLES = {"Show", "Hide", "Pass"};
    /**
     * Ordered so that index plus one is the category id the server uses, as serverRate(category[i]
     * + 1) relies on.
     */
    private static final int[] VOD_TITLES = {R.string.vod_blood, R.string.vod_violence, R.string.vod_obscene,
            R.string.vod_porn, R.string.vod_horror};
    private static final List<Class<? extends Activity>> SCREENS =
            Arrays.asList(SettingsActivity.class, tv.zalvevan.iptv.activity.tv.SettingsActivity.class);

    /** The settings screen as the phone drawer and the TV home open it: type 0 settings, 1 VOD rating filters. */
    private static Activity open(Class<? extends Activity> screen, int type) {
        Intent intent = new Intent(App.getInstance(), screen).putExtra(Constants.EXTRA_TYPE, type);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static View find(View view, String text) {
        // Depth-first, the first TextView whose whole text equals text is returned, or null if
        // there is none.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The ViewGroup check in the loop condition ends the loop at once for a leaf view.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The preference row with the title, null while it is not shown. */
    private static View row(Activity activity, String title) {
        // Moving the clock by one frame lets the preference list lay out and bind its rows before
        // the search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // a frame: lists bind their rows
        View view = find(activity.getWindow().getDecorView(), title);
        // The title TextView itself is not clickable, so the search climbs to the nearest
        // clickable parent, which is the whole row that opens its dialog.
        while (view != null && !view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static String summary(Activity activity, String title) {
        View row = row(activity, title);
        // The summary is null while the row is not on screen, and that lets callers wait until it
        // appears.
        return row == null ? null : ((TextView) row.findViewById(android.R.id.summary)).getText().toString();
    }

    private static List<String> summaries(Activity activity, int... titles) {
        return Arrays.stream(titles).mapToObj(title -> summary(activity, string(title))).collect(Collectors.toList());
    }

    private static void tapRow(Activity activity, String title) {
        // The rows appear only after the screen has loaded its values, so the tap waits for the
        // row.
        waitFor(() -> row(activity, title) != null);
        row(activity, title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row, checks which item its dialog marks and picks another. */
    private static void choose(Activity activity, String title, int checked, int position) {
        tapRow(activity, title);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The two screens open different AlertDialog classes, the AndroidX one or the framework
        // one, so both kinds are handled.
        ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView()
                : ((android.app.AlertDialog) dialog).getListView();
        // The checked item shows the value currently stored, before a new one is picked.
        assertEquals(checked, list.getCheckedItemPosition());
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static AlertDialog dialog() {
        // Idling first runs the posted work that shows the dialog, so the latest dialog is the new
        // one.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void enterCode(String code) {
        AlertDialog prompt = dialog();
        ((EditText) prompt.findViewById(R.id.ch_password)).setText(code);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void changeCode(Activity activity, String old, String code, String confirm) {
        tapRow(activity, string(R.string.parent_code));
        AlertDialog change = dialog();
        // fields and texts are paired by index: the old code, the new code and the confirmation.
        int[] fields = {R.id.ch_old_password, R.id.ch_new_password, R.id.ch_confirm_password};
        String[] texts = {old, code, confirm};
        for (int i = 0; i < 3; i++) {
            ((EditText) change.findViewById(fields[i])).setText(texts[i]);
        }
        change.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Settings serverSettings() {
        return App.getApi().getSettings(RequestHelper.prepareGetSettings()).blockingGet().getSettings();
    }

    private static UserRatesResponse serverRates(String code) {
        return App.getApi().getUserRates(RequestHelper.prepareGetUserRates(code)).blockingGet();
    }

    /** The stand-in lists the categories by id. */
    private static String serverRate(int id) {
        // This only works while the code is still "1234"; the result list is in id order, so id 4
        // is read from index 3.
        return serverRates("1234").getResult().get(id - 1).getAction();
    }

    @Test
    public void settingsShowCurrentValuesAndSaveTheChosenOne() {
        signIn("100001", "1111");
        Activity phone = open(SettingsActivity.class, 0);
        String bitrate = string(R.string.settings_bitrate);
        // The bitrate summary is the last value to load, so once it reads "Standard" the other
        // rows have their values too.
        waitFor(() -> "Standard".equals(summary(phone, bitrate)));
        assertEquals(Arrays.asList("UTC+0", "HLS H.264", "1000", "Local", "Standard", "0"),
                summaries(phone, R.string.settings_timezone, R.string.settings_stream_standard, R.string.settings_http_caching,
                        R.string.settings_stream_server, R.string.settings_bitrate, R.string.settings_timeshift));
        // Standard is checked at position 1, and picking position 2 selects High, which the server
        // stores as 2500.
        choose(phone, bitrate, 1, 2);
        waitFor(() -> "High".equals(summary(phone, bitrate)));
        assertEquals("2500", serverSettings().getBitrate().getValue());

        Activity tv = open(SCREENS.get(1), 0);
        String server = string(R.string.settings_stream_server);
        // The TV screen reads the same server settings, so it shows the High picked on the phone.
        waitFor(() -> "High".equals(summary(tv, bitrate)) && "Local".equals(summary(tv, server)));
        choose(tv, server, 0, 1);
        waitFor(() -> "Reserve".equals(summary(tv, server)));
        // Reserve, at position 1, is stored as its server address.
        assertEquals("127.0.0.2", serverSettings().getStreamServer().getValue());
    }

    @Test
    public void parentalCodeChangesOnlyWithTheRightOldCodeAndMatchingNewOnes() {
        signIn("100001", "1111");
        Activity phone = open(SettingsActivity.class, 0);
        // A confirmation that differs from the new code is refused, and the code stays 1234.
        changeCode(phone, "1234", "5678", "5679");
        waitForToast(string(R.string.password_is_not_changed));
        changeCode(phone, "1234", "5678", "5678");
        waitForToast(string(R.string.password_is_changed));
        // The server accepts 5678 for the rates call, so the change reached it.
        assertNull(serverRates("5678").getError());

        ShadowToast.reset();
        Activity tv = open(SCREENS.get(1), 0);
        changeCode(tv, "1234", "4321", "4321");
        // 1234 is no longer the code, so the TV screen's change is refused.
        waitForToast(string(R.string.password_is_not_changed));
        changeCode(tv, "5678", "4321", "4321");
        waitForToast(string(R.string.password_is_changed));
        // The replaced code is now refused by the server with error 13.
        assertEquals(13, (int) serverRates("5678").getError().getCode());
        assertNull(serverRates("4321").getError());
    }

    @Test
    public void vodFiltersAskForTheCodeThenSaveAPickedModeAndClearTheCache() throws Exception {
        signIn("100001", "1111");
        // A file in the cache directory should be deleted once a filter mode is saved.
        File cached = new File(App.getInstance().getCacheDir(), "guide");
        // the phone hides porn (pass -> hide), then the TV passes horror (show -> pass)
        String[][] shown = {{"Show", "Show", "Hide", "Pass", "Show"}, {"Show", "Show", "Hide", "Hide", "Show"}};
        int[] category = {3, 4};
        int[] checked = {2, 0};
        int[] picked = {1, 2};
        for (int i = 0; i < 2; i++) {
            // With no code stored, the filters screen asks for one before it shows anything.
            App.getPrefs().edit().remove(Constants.PREFERENCE_KEY_PROTECTED_CODE).commit();
            Activity left = open(SCREENS.get(i), 1);
            // Cancelling the code prompt closes the filters screen.
            dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(left.isFinishing());

            Activity activity = open(SCREENS.get(i), 1);
            enterCode("1234");
            String title = string(VOD_TITLES[category[i]]);
            // The filters load only after the code is accepted, so the test waits until the picked
            // category's summary is not empty.
            waitFor(() -> summary(activity, title) != null && !summary(activity, title).isEmpty());
            assertEquals(Arrays.asList(shown[i]), summaries(activity, VOD_TITLES));
            assertTrue(cached.createNewFile());
            choose(activity, title, checked[i], picked[i]);
            // The change is saved asynchronously, so the test waits for the cache file to be
            // deleted.
            waitFor(() -> !cached.exists());
            // The category index plus one gives the server's id.
            assertEquals(MODES[picked[i]], serverRate(category[i] + 1));
            assertEquals(MODE_TITLES[picked[i]], summary(activity, title));
        }
    }

    @Test
    public void vodFiltersShowTheServersErrorForAWrongCode() {
        signIn("100001", "1111");
        Activity phone = open(SettingsActivity.class, 1);
        enterCode("1111");
        // The phone shows the server's error text for code 13 in a Snackbar, while the TV screen
        // shows it as a toast.
        String wrong = App.getErrorMessage(phone, 13);
        waitFor(() -> phone.findViewById(R.id.snackbar_text) != null
                && wrong.equals(((TextView) phone.findViewById(R.id.snackbar_text)).getText().toString()));

        // The TV pass needs its own prompt, so any stored code is removed first.
        App.getPrefs().edit().remove(Constants.PREFERENCE_KEY_PROTECTED_CODE).commit();
        open(SCREENS.get(1), 1);
        enterCode("1111");
        waitForToast(wrong);
    }

    @Test
    public void phoneForgetsARefusedCodeAndAsksAgain() {
        signIn("100001", "1111");
        open(SettingsActivity.class, 1);
        enterCode("9999");
        // A code the server refuses is removed from the preferences on the phone.
        waitFor(() -> App.getPrefs().getString(Constants.PREFERENCE_KEY_PROTECTED_CODE, "").isEmpty());
        Activity rates = open(SettingsActivity.class, 1);
        enterCode("1234");
        String horror = string(R.string.vod_horror);
        waitFor(() -> "Show".equals(summary(rates, horror)));
        // the code changes in the settings while the filters keep the old one
        changeCode(open(SettingsActivity.class, 0), "1234", "5678", "5678");
        waitForToast(string(R.string.password_is_changed));
        choose(rates, horror, 0, 1);
        // Saving with the outdated code fails, and the stored code is cleared.
        waitFor(() -> App.getPrefs().getString(Constants.PREFERENCE_KEY_PROTECTED_CODE, "").isEmpty());
        // The next pick asks for the code again, and the new one saves the change; result index 4
        // is horror.
        choose(rates, horror, 0, 1);
        enterCode("5678");
        waitFor(() -> "hide".equals(serverRates("5678").getResult().get(4).getAction()));
    }

    @Test
    public void modePositionsMapToShowHidePassAndBack() {
        signIn("100001", "1111");
        App.getPrefs().edit().putString(Constants.PREFERENCE_KEY_PROTECTED_CODE, "1234").commit();
        String blood = string(R.string.vod_blood);
        // mode carries over from one opening to the next and across both screens, so six steps
        // bring blood back to show.
        int mode = 0; // the stand-in starts with blood=show
        for (Class<? extends Activity> screen : SCREENS) {
            for (int i = 0; i < 3; i++) {
                // Each pass opens a new screen, so the checked position comes from the server and
                // not from the earlier screen's state.
                Activity activity = open(screen, 1);
                String shown = MODE_TITLES[mode];
                waitFor(() -> shown.equals(summary(activity, blood)));
                // Each step moves one place forward, wrapping from pass (2) back to show (0).
                int next = (mode + 1) % 3;
                choose(activity, blood, mode, next);
                waitFor(() -> MODES[next].equals(serverRate(Constants.VOD_CATEGORY_BLOOD_ID)));
                mode = next;
            }
        }
    }

    @Test
    public void missingCategoryShowsNotAllSettingsReceived() throws Exception {
        // Every call gets the same reply: four categories with no fifth, and an action for id 1
        // that matches no mode.
        answerEveryCallWith("{\"servertime\":1700000000,\"result\":[{\"id\":1,\"action\":\"unknown\"},"
                + "{\"id\":2,\"action\":\"hide\"},{\"id\":3,\"action\":\"show\"},{\"id\":4,\"action\":\"pass\"}]}");
        // With no real login, a session is set by hand so that requests can be made.
        App.setKeySidName("sid");
        App.setKeySid("1");
        App.getPrefs().edit().putString(Constants.PREFERENCE_KEY_PROTECTED_CODE, "1234").commit();
        for (Class<? extends Activity> screen : SCREENS) {
            ShadowToast.reset();
            Activity activity = open(screen, 1);
            waitForToast(string(R.string.not_all_settings_received));
            // an unknown action shows as the last mode
            assertEquals(Arrays.asList("Pass", "Hide", "Show", "Pass"),
                    summaries(activity, Arrays.copyOf(VOD_TITLES, 4)));
            ShadowToast.reset();
            ShadowDialog.reset();
            tapRow(activity, string(R.string.vod_horror));
            // Tapping the missing category only repeats the toast and opens no dialog.
            assertEquals(string(R.string.not_all_settings_received), ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void tvVodFiltersAskAgainForACodeTheServerRefused() {
        signIn("100001", "1111");
        open(SCREENS.get(1), 1);
        enterCode("1111");
        // On the TV, a refused code ends with the server's error message for code 13 as a toast.
        waitForToast(App.getErrorMessage(App.getInstance(), 13));
        ShadowDialog.reset();
        // Opening the screen again asks for the code once more, and the right code then loads the
        // filters.
        Activity again = open(SCREENS.get(1), 1);
        enterCode("1234");
        waitFor(() -> "Show".equals(summary(again, string(R.string.vod_blood))));
    }
}
