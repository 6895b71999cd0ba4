/*
 * Hosts the TV settings screen, either all settings or VOD management, chosen by the "type" extra.
 * Fragments hand themselves over through setFragment and setFragmentVodManage. Their requests go
 * to the view model, whose callbacks push results back into the stored fragment. User rates need a
 * parental code: a stored one is used, or the user is prompted and the entry is stored before the
 * request. A refusal with error 13 makes the code be forgotten.
 */
package tv.zalvevan.iptv.activity.tv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.Constants;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.api.entities.BaseResponse;
import tv.zalvevan.iptv.api.entities.SettingsResponse;
import tv.zalvevan.iptv.api.entities.UserRatesResponse;
import tv.zalvevan.iptv.api.viewmodel.SettingsActivityView;
import tv.zalvevan.iptv.api.viewmodel.SettingsActivityViewModel;
import tv.zalvevan.iptv.callback.SettingsTvListener;
import tv.zalvevan.iptv.fragment.tv.BaseFragmentActivity;
import tv.zalvevan.iptv.fragment.tv.SettingsFragment;
import tv.zalvevan.iptv.fragment.tv.SettingsVodManageFragment;
import tv.zalvevan.iptv.helper.TimeHelper;
import tv.zalvevan.iptv.helper.UtilHelper;

public class SettingsActivity extends BaseFragmentActivity<SettingsActivityViewModel> implements SettingsActivityView, SettingsTvListener {
    private static final String TAG = SettingsActivity.class.getSimpleName();

    /**
     * Set in onCreate only when extras exist; used for dialogs and error messages.
     */
    private Context context;

    /**
     * Null until setFragment is called; loadSettings does nothing while it is null.
     */
    private SettingsFragment.PrefsFragment fragment;
    /**
     * Null until setFragmentVodManage; loadUserRates drops the rates while it is null.
     */
    private SettingsVodManageFragment.PrefsFragment fragmentVodManage;

    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // A missing "type" defaults to 2. That matches neither case, so no layout is set; only
            // the two settings types pick one.
            type = extras.getInt("type", 2);
            switch (type) {
                case Constants.SETTINGS_TYPE_ALL:
                    setContentView(R.layout.activity_settings_tv);
                    break;
                case Constants.SETTINGS_TYPE_VOD_MANAGE:
                    setContentView(R.layout.activity_settings_tv_vod_manage);
                    break;
            }

            // context and viewModel are created only when extras exist; without extras both stay
            // null.
            context = this;
            viewModel = new SettingsActivityViewModel();
            viewModel.attach(this);
        }
    }

    @Override
    public void loadSettings(SettingsResponse response) {
        if (fragment != null) {
            // The settings are set first, then the listeners are attached, then the fragment is
            // initialised from them.
            fragment.setSettings(response.getSettings());
            fragment.setListeners();
            fragment.initSettings();
        }
    }

    @Override
    public void savedSettings(BaseResponse response) {
        // After a save, the settings are fetched again, so the fragment shows the server's values
        // through loadSettings.
        updateSettings();
    }

    @Override
    public void changedParentCode(BaseResponse response) {
        // The message is picked by UtilHelper.checkPass on the response.
        App.showToast(App.getInstance().getString(UtilHelper.checkPass(response) ? R.string.password_is_changed : R.string.password_is_not_changed));
    }

    @Override
    public void loadUserRates(UserRatesResponse response) {
        if (response != null) {
            tv.zalvevan.iptv.api.entities.Error error = response.getError();
            // Server time is recorded before the error check, as in savedUserRates.
            TimeHelper.setRealTime(response.getServerTime());

            if (error == null) {
                if (fragmentVodManage != null) {
                    fragmentVodManage.setUserRates(response);
                }
            } else {
                // A refused parental code is forgotten, so the next fetch or save asks for it again.
                if (Integer.valueOf(13).equals(error.getCode()))
                    App.forgetProtectedCode();
                App.showToast(App.getErrorMessage(context, error.getCode()));
            }
        }
    }

    @Override
    public void savedUserRates(BaseResponse response) {
        if (response != null) {
            tv.zalvevan.iptv.api.entities.Error error = response.getError();
            TimeHelper.setRealTime(response.getServerTime());

            if (error == null) {
                // On success the App cache is cleared and the rates are fetched again, so the
                // fragment shows the saved state.
                App.clearCache();
                updateUserRates();
            } else {
                // A refused parental code is forgotten, so the next fetch or save asks for it again.
                if (Integer.valueOf(13).equals(error.getCode()))
                    App.forgetProtectedCode();
                App.showToast(App.getErrorMessage(context, error.getCode()));
            }
        }
    }

    @Override
    public void changeParentCode(String oldCode, String newCode, String confirmCode) {
        // Pass-through to the view model; the result comes back in changedParentCode.
        viewModel.changeParentCode(oldCode, newCode, confirmCode);
    }

    @Override
    public void saveSettings(String settingName, String settingValue) {
        // Pass-through; the result comes back in savedSettings, which refetches.
        viewModel.saveSettings(settingName, settingValue);
    }

    @Override
    public void updateSettings() {
        // The fetch result arrives in loadSettings.
        viewModel.fetchSettings();
    }

    @Override
    public void setFragment(SettingsFragment.PrefsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void setFragmentVodManage(SettingsVodManageFragment.PrefsFragment fragmentVodManage) {
        this.fragmentVodManage = fragmentVodManage;
        // The fragment is stored before the fetch starts, so loadUserRates finds it non-null when
        // the rates arrive.
        updateUserRates();
    }

    @Override
    public void updateUserRates() {
        // An empty default means no code is stored; unlike the mobile title screen, no protection
        // flag is checked here.
        final String code = App.getPrefs().getString(Constants.PREFERENCE_KEY_PROTECTED_CODE, "");

        if (TextUtils.isEmpty(code)) {
            // Always uses the dark dialog style.
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogDarkStyle);
            View dialogView = View.inflate(context, R.layout.change_settings_protected_dialog, null);
            builder.setView(dialogView);
            builder.setTitle(getString(R.string.parent_code));

            EditText ch_password = dialogView.findViewById(R.id.ch_password);

            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                dialog.dismiss();

                String enteredCode = ch_password.getText().toString();

                // An empty entry just closes the dialog; nothing is stored or fetched.
                if (TextUtils.isEmpty(enteredCode)) return;

                // Stored before the request, so later calls skip the prompt until the server
                // refuses the code.
                SharedPreferences.Editor editor = App.getPrefs().edit();
                editor.putString(Constants.PREFERENCE_KEY_PROTECTED_CODE, enteredCode);
                editor.apply();

                viewModel.fetchUserRates(enteredCode);
            });
            builder.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> {
                dialog.dismiss();
                // Cancel leaves the settings screen instead of showing it without rates.
                onBackPressed();
            });
            builder.create().show();
        } else {
            // With a stored code the rates are fetched at once, without a prompt.
            viewModel.fetchUserRates(code);
        }
    }

    @Override
    public void saveVodManageSettings(String category, String mode) {
        // Same prompt flow as updateUserRates. The dialog keeps category and mode, so they are
        // saved once a code is entered.
        final String code = App.getPrefs().getString(Constants.PREFERENCE_KEY_PROTECTED_CODE, "");

        if (TextUtils.isEmpty(code)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogDarkStyle);
            View dialogView = View.inflate(context, R.layout.change_settings_protected_dialog, null);
            builder.setView(dialogView);
            builder.setTitle(getString(R.string.parent_code));

            EditText ch_password = dialogView.findViewById(R.id.ch_password);

            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                dialog.dismiss();

                String enteredCode = ch_password.getText().toString();

                if (TextUtils.isEmpty(enteredCode)) return;

                SharedPreferences.Editor editor = App.getPrefs().edit();
                editor.putString(Constants.PREFERENCE_KEY_PROTECTED_CODE, enteredCode);
                editor.apply();

                viewModel.saveUserRates(enteredCode, category, mode);
            });
            builder.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> {
                dialog.dismiss();
                // Cancel drops the pending category and mode and leaves the screen.
                onBackPressed();
            });
            builder.create().show();
        } else {
            // With a stored code the category and mode are saved at once; the result arrives in
            // savedUserRates.
            viewModel.saveUserRates(code, category, mode);
        }
    }
}
