package tv.zalvevan.iptv.fragment.mobile;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.Constants;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.api.entities.Rate;
import tv.zalvevan.iptv.api.entities.UserRatesResponse;
import tv.zalvevan.iptv.callback.SettingsListener;

/**
 * Phone version of the TV SettingsVodManageFragment.PrefsFragment: the five VOD rating
 * categories of R.xml.settings_vod_manage with their modes, each changed through a single-choice
 * dialog whose pick goes to the host's saveVodManageSettings.
 */
public class SettingsVodManageFragment extends PreferenceFragmentCompat {
    // Index i of each array belongs to the same category: rate id, category name sent to the
    // server, preference key and title.
    private static final int[] RATE_IDS = {Constants.VOD_CATEGORY_BLOOD_ID, Constants.VOD_CATEGORY_VIOLENCE_ID,
            Constants.VOD_CATEGORY_OBSCENE_ID, Constants.VOD_CATEGORY_PORN_ID, Constants.VOD_CATEGORY_HORROR_ID};
    private static final String[] CATEGORIES = {Constants.VOD_CATEGORY_BLOOD, Constants.VOD_CATEGORY_VIOLENCE,
            Constants.VOD_CATEGORY_OBSCENE, Constants.VOD_CATEGORY_PORN, Constants.VOD_CATEGORY_HORROR};
    private static final int[] KEYS = {R.string.vod_blood_key, R.string.vod_violence_key,
            R.string.vod_obscene_key, R.string.vod_porn_key, R.string.vod_horror_key};
    private static final int[] TITLES = {R.string.vod_blood, R.string.vod_violence,
            R.string.vod_obscene, R.string.vod_porn, R.string.vod_horror};

    private SettingsListener listener;
    private String[] vodModes;
    private UserRatesResponse data;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_vod_manage, rootKey);
    }

    /**
     * Returns null when no rate has the id; callers turn the resulting exception into a toast, as
     * they do when data is still null.
     */
    private Rate findRateById(int id) {
        for (Rate rate : data.getResult()) {
            if (rate.getId() != null && rate.getId() == id) {
                return rate;
            }
        }
        return null;
    }

    /**
     * show is 0, hide is 1 and pass is 2; anything else is the last vod_modes entry.
     */
    private int findModePositionByAction(String action) {
        if (!TextUtils.isEmpty(action)) {
            if (action.equals(Constants.VOD_MODE_SHOW)) return 0;
            if (action.equals(Constants.VOD_MODE_HIDE)) return 1;
            if (action.equals(Constants.VOD_MODE_PASS)) return 2;
        }
        return vodModes.length - 1;
    }

    /**
     * Inverse of findModePositionByAction; any other position yields an empty string.
     */
    private String findModeActionByPosition(int position) {
        switch (position) {
            case 0:
                return Constants.VOD_MODE_SHOW;
            case 1:
                return Constants.VOD_MODE_HIDE;
            case 2:
                return Constants.VOD_MODE_PASS;
        }
        return "";
    }

    /**
     * Stores the response and shows each category's mode. A missing category stops the filling
     * there and shows a toast; the categories become clickable either way.
     */
    public void setUserRates(UserRatesResponse data) {
        this.data = data;
        vodModes = getResources().getStringArray(R.array.vod_modes);
        try {
            for (int i = 0; i < KEYS.length; i++) {
                String action = findRateById(RATE_IDS[i]).getAction();
                findPreference(getString(KEYS[i])).setSummary(vodModes[findModePositionByAction(action)]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            App.showToast(getString(R.string.not_all_settings_received));
        }
        setListeners();
    }

    private void setListeners() {
        for (int i = 0; i < KEYS.length; i++) {
            final int category = i;
            findPreference(getString(KEYS[i])).setOnPreferenceClickListener(preference -> {
                onPrefClick(category);
                return true;
            });
        }
    }

    /**
     * Reads the rate again at click time so the dialog preselects the current mode.
     */
    private void onPrefClick(int category) {
        int activeMode;
        try {
            activeMode = findModePositionByAction(findRateById(RATE_IDS[category]).getAction());
        } catch (Exception e) {
            App.showToast(getString(R.string.not_all_settings_received));
            return;
        }
        new AlertDialog.Builder(requireActivity(), App.isTv() ? R.style.AlertDialogDarkStyle : R.style.AlertDialogLightStyle)
                .setTitle(getString(TITLES[category]))
                .setSingleChoiceItems(vodModes, activeMode, (dialog, position) -> {
                    findPreference(getString(KEYS[category])).setSummary(vodModes[position]);
                    listener.saveVodManageSettings(CATEGORIES[category], findModeActionByPosition(position));
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * The host must implement SettingsListener; the fragment registers itself with it so that
     * setUserRates can be called on it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (SettingsListener) context;
            listener.setFragmentVodManage(this);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SettingsListener");
        }
    }
}
