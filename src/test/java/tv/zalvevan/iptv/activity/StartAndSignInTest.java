/*
 * Robolectric tests drive the start screen and the sign-in screen on a simulated device. They
 * cover the permission request and its answer, the one-time phone-or-TV question, form checks, and
 * a sign-in that loads favourites and opens a phone or TV home. They also cover remembered
 * credentials, the double back press and the session field that later requests carry. Activities
 * are built through ActivityController, and asynchronous replies are awaited by idling the main
 * looper or by polling helpers. The assertions read the preferences and App statics that sign-in
 * writes.
 */
package tv.zalvevan.iptv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.AppTestBase;
import tv.zalvevan.iptv.Constants;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.activity.mobile.ChannelsActivity;
import tv.zalvevan.iptv.api.entities.ChannelListResponse;
import tv.zalvevan.iptv.helper.RequestHelper;
import tv.zalvevan.iptv.stubs.Device;

public class StartAndSignInTest extends AppTestBase {

    /**
     * Builds MainActivity through setup (create, start, resume) and checks that its first
     * permission request is READ_PHONE_STATE. It then grants that permission and delivers a
     * granted result between pause and resume, so the activity gets the answer in the order a
     * device gives it.
     */
    private MainActivity startAndAllow() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Granting on the shadow application makes later permission checks succeed; delivering the
        // result callback alone would not change what checkSelfPermission reports.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // as on a device: the answer arrives, then the screen resumes
        controller.pause();
        main.onRequestPermissionsResult(Constants.REQUEST_CODE_ASK_PERMISSIONS,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        return main;
    }

    /**
     * Fills in the username, password and remember box, then clicks whichever view the switcher
     * currently shows; the tests expect that view to be the sign-in action.
     */
    private static void signIn(LoginActivity login, String user, String pass, boolean remember) {
        ((EditText) login.findViewById(R.id.existing_acc_username_text)).setText(user);
        ((EditText) login.findViewById(R.id.existing_acc_pass_text)).setText(pass);
        ((CheckBox) login.findViewById(R.id.remember_me_check)).setChecked(remember);
        ((ViewSwitcher) login.findViewById(R.id.switcher)).getCurrentView().performClick();
    }

    @Test
    public void startAsksPermissionThenInterfaceOnceThenOpensSignIn() {
        // After the permission, exactly one dialog asks phone or TV; the negative button stores
        // "0" under the use-TV key and a UUID is set before sign-in opens.
        MainActivity main = startAndAllow();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work posted by the click, so the preference is written before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", App.getPrefs().getString(Constants.PREFERENCE_KEY_USE_TV, ""));
        assertNotNull(App.getUuid());
        next(main, LoginActivity.class);

        // Clearing the recorded dialogs means a null latest dialog proves the relaunch showed
        // none, because the stored answer is reused.
        ShadowDialog.reset();
        MainActivity relaunched = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull("asked only once", ShadowDialog.getLatestDialog());
        next(relaunched, LoginActivity.class);
    }

    @Test
    public void deniedPermissionIsAskedOnceAndStartGoesOn() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Kept so the identity check below can prove that resuming after a denial does not request
        // the permission again.
        Object asked = shadowOf(main).getLastRequestedPermission();
        controller.pause();
        main.onRequestPermissionsResult(Constants.REQUEST_CODE_ASK_PERMISSIONS,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        controller.resume();
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        next(main, LoginActivity.class);
    }

    /**
     * Empty username and empty password are each refused with their own toast before any call is
     * made; the wrong password 9999 reaches the server, so its toast is polled for, and no screen
     * is started.
     */
    @Test
    public void signInRefusesEmptyFieldsAndWrongPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, "", "1111", false);
        assertEquals(string(R.string.login_not_empty), ShadowToast.getTextOfLatestToast());
        signIn(login, "100001", "", false);
        assertEquals(string(R.string.pass_not_empty), ShadowToast.getTextOfLatestToast());
        signIn(login, "100001", "9999", false);
        waitForToast(string(R.string.error_auth));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signInStoresSessionAndOpensPhoneOrTvHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, "100001", "1111", false);
        // Favourites arrive asynchronously after sign-in; the first account has two.
        waitFor(() -> App.getFavoriteChannels() != null);
        assertEquals(2, App.getFavoriteChannels().size());
        next(login, ChannelsActivity.class);
        // The default of true makes the check fail if the key was never written, so an unticked
        // box must store false.
        assertFalse(App.getPrefs().getBoolean(Constants.PREFERENCE_SAVE_AUTH, true));

        // Use-TV "1" sends the second account to the TV home instead of ChannelsActivity.
        App.getPrefs().edit().putString(Constants.PREFERENCE_KEY_USE_TV, "1").commit();
        LoginActivity tvLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(tvLogin, "100002", "2222", false);
        waitFor(() -> shadowOf(tvLogin).peekNextStartedActivity() != null);
        // Full class names are compared because the phone and TV home screens are both named
        // MainActivity.
        assertEquals(tv.zalvevan.iptv.activity.tv.MainActivity.class.getName(),
                shadowOf(tvLogin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rememberedCredentialsSignInByThemselvesOnRestart() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, "100001", "1111", true);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Taking the intent clears it, so later peeks only see activities started afterwards.
        shadowOf(login).getNextStartedActivity();
        // With remember ticked, the new LoginActivity built after the simulated restart signs in
        // with no input.
        Device.newProcess();

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        next(again, ChannelsActivity.class);
        assertTrue("still remembered", App.getPrefs().getBoolean(Constants.PREFERENCE_SAVE_AUTH, false));

        // Signing in again with the box unticked drops the remembered credentials: the next fresh
        // sign-in screen waits a second and starts nothing.
        signIn(again, "100001", "1111", false);
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        shadowOf(again).getNextStartedActivity();
        LoginActivity unticked = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(unticked).getNextStartedActivity());
    }

    @Test
    public void backTwiceLeavesSignIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The first press only shows the double-press toast; the second, with no time passing,
        // finishes the screen.
        login.onBackPressed();
        assertEquals(string(R.string.label_double_click_back), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    @Test
    public void callsAfterSignInCarryTheSessionField() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, "100001", "1111", false);
        // The channel list parameters carry the session value under the session field name; the
        // server answers them without error and returns an error once that field is removed.
        waitFor(() -> App.getKeySid() != null);
        Map<String, String> params = RequestHelper.prepareChannelList();
        assertEquals(App.getKeySid(), params.get(App.getKeySidName()));
        ChannelListResponse channels = App.getApi().getChannels(params).blockingGet();
        assertNull(channels.getError());
        params.remove(App.getKeySidName());
        assertNotNull(App.getApi().getChannels(params).blockingGet().getError());
    }

    @Test
    public void replyWithoutSessionShowsErrorZero() throws Exception {
        // Every server reply becomes this body with only servertime and sid fields; sign-in then
        // shows the message for error code 0 and stores no session field name.
        answerEveryCallWith("{\"servertime\":1700000000,\"sid\":\"abc\"}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, "100001", "1111", false);
        waitForToast(App.getErrorMessage(login, 0));
        assertNull(App.getKeySidName());
    }
}
