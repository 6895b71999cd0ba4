/*
 * Runs the mobile settings screen inside a navigation drawer, choosing the general settings
 * fragment or the VOD management fragment from the EXTRA_TYPE int in the launching intent. The
 * fragments send requests through the SettingsListener methods, which the activity passes on to
 * SettingsActivityViewModel, and results come back through the SettingsActivityView callbacks.
 * Results reach a fragment only after setFragment or setFragmentVodManage has stored it. Every
 * user-rates call needs the parent code, which is read from prefs or asked for in a dialog before
 * the view model is called.
 */
package tv.zalvevan.iptv.activity.mobile;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.Constants;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.activity.AppActivity;
import tv.zalvevan.iptv.api.entities.BaseResponse;
import tv.zalvevan.iptv.api.entities.Error;
import tv.zalvevan.iptv.api.entities.SettingsResponse;
import tv.zalvevan.iptv.api.entities.UserRatesResponse;
import tv.zalvevan.iptv.api.viewmodel.SettingsActivityView;
import tv.zalvevan.iptv.api.viewmodel.SettingsActivityViewModel;
import tv.zalvevan.iptv.callback.SettingsListener;
import tv.zalvevan.iptv.fragment.mobile.SettingsFragment;
import tv.zalvevan.iptv.fragment.mobile.SettingsVodManageFragment;
import tv.zalvevan.iptv.helper.TimeHelper;
import tv.zalvevan.iptv.helper.UtilHelper;

public class SettingsActivity extends AppActivity<SettingsActivityViewModel> implements SettingsActivityView, SettingsListener {
    private SettingsFragment fragment;
    private SettingsVodManageFragment fragmentVodManage;
    /**
     * Stays 0 when the intent has no extras or the key is missing, since Bundle.getInt defaults to
     * 0; a value matching neither settings type adds no fragment.
     */
    private int type;
    private DrawerLayout mDrawer;
    private ActionBarDrawerToggle mToggle;
    private NavigationView mNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model must exist before the type branch below, because updateUserRates may call
        // viewModel.fetchUserRates right away.
        viewModel = new SettingsActivityViewModel();
        viewModel.attach(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            type = extras.getInt(Constants.EXTRA_TYPE);
        }
        setContentView(R.layout.activity_settings_mobile);
        // Set before updateUserRates runs, since the code dialog and its builder use context.
        context = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mDrawer = findViewById(R.id.drawer_layout);
        mToggle = new ActionBarDrawerToggle(this, mDrawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mToggle.syncState();
        mNavigationView = findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);
        if (type == Constants.SETTINGS_TYPE_ALL) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new SettingsFragment(), Constants.TAG_FRAGMENT_SETTINGS).commit();
        } else if (type == Constants.SETTINGS_TYPE_VOD_MANAGE) {
            // Starts the rates request, or shows the code prompt, before the fragment commit,
            // which runs asynchronously. A response that arrives before the fragment has stored
            // itself through setFragmentVodManage is dropped by the null check in loadUserRates.
            updateUserRates();
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new SettingsVodManageFragment(), Constants.TAG_FRAGMENT_SETTINGS).commit();
        }
    }

    @Override
    public void loadSettings(SettingsResponse settingsResponse) {
        // With no registered SettingsFragment the response is ignored, so settings are only
        // applied once the fragment has called setFragment.
        if (fragment != null) {
            //init
            fragment.setSettings(settingsResponse.getSettings());
            fragment.setListeners();
            fragment.initSettings();
        }
    }

    @Override
    public void savedSettings(BaseResponse baseResponse) {
        // The response is not checked: even a failed save triggers a full refetch, so the fragment
        // shows what the server now holds.
        updateSettings();
    }

    @Override
    public void changeParentCode(String oldCode, String newCode, String repeatNewCode) {
        viewModel.changeParentCode(oldCode, newCode, repeatNewCode);
    }

    @Override
    public void changedParentCode(BaseResponse baseResponse) {
        // UtilHelper.checkPass decides between the success and failure toast; nothing else in the
        // response is used.
        App.showToast(App.getInstance().getString(UtilHelper.checkPass(baseResponse) ? R.string.password_is_changed : R.string.password_is_not_changed));
    }

    @Override
    public void loadUserRates(UserRatesResponse response) {
        if (response != null) {
            Error e = response.getError();
            // Server time is applied before the error check, so it is updated even when the call
            // failed.
            TimeHelper.setRealTime(response.getServerTime());
            if (e != null) {
                // A refused parental code (13) is forgotten, so the next call asks for it again.
                if (Integer.valueOf(13).equals(e.getCode())) {
                    App.forgetProtectedCode();
                }
                // A null response is skipped silently; only a response carrying an Error shows a
                // message.
                showError(App.getErrorMessage(context, e.getCode()));
            } else {
                if (fragmentVodManage!=null) {
                    fragmentVodManage.setUserRates(response);
                }
            }
        }
    }

    @Override
    public void savedUserRates(BaseResponse response) {
        if (response != null) {
            Error e = response.getError();
            TimeHelper.setRealTime(response.getServerTime());
            if (e != null) {
                // A refused parental code (13) is forgotten, so the next call asks for it again.
                if (Integer.valueOf(13).equals(e.getCode())) {
                    App.forgetProtectedCode();
                }
                showError(App.getErrorMessage(context, e.getCode()));
            } else {
                // On success the cache is cleared and the rates are fetched again through
                // updateUserRates; the code was already stored, so this reload goes out without a
                // prompt.
                App.clearCache();
                updateUserRates();
            }
        }
    }

    @Override
    public void saveSettings(String name, String value) {
        viewModel.saveSettings(name, value);
    }

    @Override
    public void updateSettings() {
        viewModel.fetchSettings();
    }

    @Override
    public void setFragment(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void setFragmentVodManage(SettingsVodManageFragment fragmentVodManage) {
        this.fragmentVodManage = fragmentVodManage;
    }

    @Override
    public void updateUserRates() {
        // The parent code is asked for only when none is stored. After a non-empty entry it stays
        // in prefs under "protected_code" and is reused without prompting until the server
        // refuses it.
        String protectedCode = App.getPrefs().getString(Constants.PREFERENCE_KEY_PROTECTED_CODE, "");
        if (TextUtils.isEmpty(protectedCode)) {
            //pop up
            AlertDialog.Builder adb = new AlertDialog.Builder(context, (App.isTv() ? R.style.AlertDialogDarkStyle : R.style.AlertDialogLightStyle));
            View dialogView = View.inflate(context, R.layout.change_settings_protected_dialog, null);
            adb.setView(dialogView);
            adb.setTitle(getString(R.string.parent_code));
            final EditText enteredPassword = dialogView.findViewById(R.id.ch_password);
            adb.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                dialog.dismiss();
                String enteredCode = enteredPassword.getText().toString();
                // An empty entry closes the dialog without storing anything or fetching, so the
                // screen stays without rates until updateUserRates runs again.
                if (!TextUtils.isEmpty(enteredCode)) {
                    SharedPreferences.Editor editor = App.getPrefs().edit();
                    // The code is stored before the server answers; a refused one is forgotten in
                    // loadUserRates.
                    editor.putString(Constants.PREFERENCE_KEY_PROTECTED_CODE, enteredCode);
                    editor.apply();
                    viewModel.fetchUserRates(enteredCode);
                }
            });
            adb.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> {
                dialog.dismiss();
                // Cancelling the code prompt also leaves the screen.
                onBackPressed();
            });
            AlertDialog dialog = adb.create();
            dialog.show();
        } else {
            viewModel.fetchUserRates(protectedCode);
        }

    }

    @Override
    public void saveVodManageSettings(String category, String mode) {
        // Same code prompt as updateUserRates. The lambda keeps category and mode so the save can
        // go ahead once the code is entered.
        String protectedCode = App.getPrefs().getString(Constants.PREFERENCE_KEY_PROTECTED_CODE, "");
        if (TextUtils.isEmpty(protectedCode)) {
            //pop up
            AlertDialog.Builder adb = new AlertDialog.Builder(context, (App.isTv() ? R.style.AlertDialogDarkStyle : R.style.AlertDialogLightStyle));
            View dialogView = View.inflate(context, R.layout.change_settings_protected_dialog, null);
            adb.setView(dialogView);
            adb.setTitle(getString(R.string.parent_code));
            final EditText enteredPassword = dialogView.findViewById(R.id.ch_password);
            adb.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                dialog.dismiss();
                String enteredCode = enteredPassword.getText().toString();
                // The code is stored before the server answers; a refused one is forgotten in
                // savedUserRates, which then shows the error.
                if (!TextUtils.isEmpty(enteredCode)) {
                    SharedPreferences.Editor editor = App.getPrefs().edit();
                    editor.putString(Constants.PREFERENCE_KEY_PROTECTED_CODE, enteredCode);
                    editor.apply();
                    // On success savedUserRates clears the cache and reloads the rates, so the
                    // fragment sees the saved category mode.
                    viewModel.saveUserRates(enteredCode, category, mode);
                }
            });
            adb.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> {
                dialog.dismiss();
                // Cancelling here drops the pending category and mode change and leaves the
                // screen.
                onBackPressed();
            });
            AlertDialog dialog = adb.create();
            dialog.show();
        } else {
            viewModel.saveUserRates(protectedCode, category, mode);
        }

    }
}
