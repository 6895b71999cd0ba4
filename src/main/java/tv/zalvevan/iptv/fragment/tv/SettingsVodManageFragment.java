/*
 * Shows a leanback settings panel with five VOD content categories and lets the user pick a mode
 * for each. The outer fragment routes preference navigation: nested screens open as new
 * PrefsFragment instances rooted at that screen, and other fragments open either in the panel or
 * full screen. When attached, PrefsFragment registers itself with its context, which must
 * implement SettingsTvListener. setUserRates then fills each category's summary from the given
 * rates and installs the click listeners. Clicks are only handled after setUserRates. A click
 * opens a single-choice dialog with the current mode preselected, and picking a mode updates the
 * summary and passes the category name and action string to saveVodManageSettings.
 */
package tv.zalvevan.iptv.fragment.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragment;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.Constants;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.api.entities.Rate;
import tv.zalvevan.iptv.api.entities.UserRatesResponse;
import tv.zalvevan.iptv.callback.SettingsTvListener;

/**
 * Hosts the PrefsFragment panels and decides how each preference navigation is displayed.
 */
public class SettingsVodManageFragment extends LeanbackSettingsFragment {
    private static final String TAG = SettingsVodManageFragment.class.getSimpleName();
    private Context context;

    @Override
    public void onPreferenceStartInitialScreen() {
        startPreferenceFragment(new PrefsFragment());
        this.context = getActivity();
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        // Builds the fragment named by the preference's fragment attribute and passes the
        // preference's extras as its arguments. The caller becomes the target fragment, so the new
        // fragment can report back under REQUEST_CODE_ASK_SETTINGS.
        Fragment f = Fragment.instantiate(getActivity(), pref.getFragment(), pref.getExtras());
        // Request code for the preference fragment
        f.setTargetFragment(caller, Constants.REQUEST_CODE_ASK_SETTINGS);
        // Preference lists and preference dialogs belong in the side settings panel; any other
        // fragment gets the full screen through startImmersiveFragment.
        if ((f instanceof PreferenceFragment) || (f instanceof PreferenceDialogFragment)) {
            startPreferenceFragment(f);
        } else {
            startImmersiveFragment(f);
        }
        // Returning true tells the preference framework that this method handled the navigation.
        return true;
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment caller, PreferenceScreen pref) {
        // A nested screen is shown by a fresh PrefsFragment whose ARG_PREFERENCE_ROOT is the
        // screen's key. The preference library passes that argument to onCreatePreferences as
        // rootKey, so only that subtree is inflated.
        PreferenceFragment fragment = new PrefsFragment();
        Bundle args = new Bundle(1);
        args.putString(PreferenceFragment.ARG_PREFERENCE_ROOT, pref.getKey());
        fragment.setArguments(args);
        startPreferenceFragment(fragment);
        return true;
    }

    /**
     * vodModes holds the localized mode labels, and its indexes are the positions used by
     * findModePositionByAction and findModeActionByPosition.
     */
    public static class PrefsFragment extends LeanbackPreferenceFragment {
        /**
         * Set in onAttach; receives every mode the user picks.
         */
        private SettingsTvListener listener;
        private String[] vodModes;
        /**
         * Stored by setUserRates and read again on every click, so dialogs always preselect from
         * the latest rates.
         */
        private UserRatesResponse data;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // rootKey is null for the top screen, and a screen key when this fragment was opened
            // through onPreferenceStartScreen.
            setPreferencesFromResource(R.xml.settings_vod_manage, rootKey);
        }

        public Preference findPref(String key) {
            return findPreference(key);
        }

        /**
         * Linear scan of the rates list. The null check skips rates without an id, because
         * comparing that Integer to an int unboxes it and would throw on null. Returns null when
         * no rate matches.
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
         * Maps an action string to its list position: "show" gives 0, "hide" 1 and "pass" 2. A
         * null, empty or other action falls to the last index of vodModes, for example 2 when the
         * array has three labels.
         */
        private int findModePositionByAction(final String action) {
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("show")) return 0;
                if (action.equals("hide")) return 1;
                if (action.equals("pass")) return 2;
            }
            return vodModes.length - 1;
        }

        /**
         * Stores the rates, loads the labels, then writes each category's current mode as its
         * summary. For example, a blood rate with action "hide" gives position 1, so vodModes[1]
         * becomes the blood summary.
         */
        public void setUserRates(final UserRatesResponse data) {
            this.data = data;
            Activity context = getActivity();
            // One try covers all five categories. A missing rate makes its getAction call throw,
            // so that category and every one after it keep their old summaries, and a toast is
            // shown.
            try {
                vodModes = context.getResources().getStringArray(R.array.vod_modes);

                String blood = findRateById(Constants.VOD_CATEGORY_BLOOD_ID).getAction();
                findPref(context.getString(R.string.vod_blood_key)).setSummary(vodModes[findModePositionByAction(blood)]);

                String violence = findRateById(Constants.VOD_CATEGORY_VIOLENCE_ID).getAction();
                findPref(context.getString(R.string.vod_violence_key)).setSummary(vodModes[findModePositionByAction(violence)]);

                String obscene = findRateById(Constants.VOD_CATEGORY_OBSCENE_ID).getAction();
                findPref(context.getString(R.string.vod_obscene_key)).setSummary(vodModes[findModePositionByAction(obscene)]);

                String porn = findRateById(Constants.VOD_CATEGORY_PORN_ID).getAction();
                findPref(context.getString(R.string.vod_porn_key)).setSummary(vodModes[findModePositionByAction(porn)]);

                String horror = findRateById(Constants.VOD_CATEGORY_HORROR_ID).getAction();
                findPref(context.getString(R.string.vod_horror_key)).setSummary(vodModes[findModePositionByAction(horror)]);

            } catch (Exception e) {
                e.printStackTrace();
                App.showToast(context.getString(R.string.not_all_settings_received));
            }
            // Placed outside the try so clicks are wired even when some rates failed; each click
            // re-reads data and reports a missing rate on its own.
            setListeners();
        }

        /**
         * Each listener forwards its preference's key resource id to onPrefClick and returns true
         * to mark the click consumed. Calling this method again replaces the earlier listeners.
         */
        public void setListeners() {
            Activity context = getActivity();
            findPref(context.getString(R.string.vod_blood_key)).setOnPreferenceClickListener(preference -> {
                onPrefClick(R.string.vod_blood_key);
                return true;
            });
            findPref(context.getString(R.string.vod_violence_key)).setOnPreferenceClickListener(preference -> {
                onPrefClick(R.string.vod_violence_key);
                return true;
            });
            findPref(context.getString(R.string.vod_obscene_key)).setOnPreferenceClickListener(preference -> {
                onPrefClick(R.string.vod_obscene_key);
                return true;
            });
            findPref(context.getString(R.string.vod_porn_key)).setOnPreferenceClickListener(preference -> {
                onPrefClick(R.string.vod_porn_key);
                return true;
            });
            findPref(context.getString(R.string.vod_horror_key)).setOnPreferenceClickListener(preference -> {
                onPrefClick(R.string.vod_horror_key);
                return true;
            });
        }

        /**
         * Looks up the category's current action in data so the dialog can preselect it. If the
         * rate or data is missing, the exception is caught, no dialog appears and a toast is
         * shown. Ids other than the five keys do nothing.
         */
        private void onPrefClick(int pref) {
            Activity context = getActivity();
            switch (pref) {
                case R.string.vod_blood_key:
                    try {
                        String sBlood = findRateById(Constants.VOD_CATEGORY_BLOOD_ID).getAction();
                        showDialog(pref, findModePositionByAction(sBlood));
                    } catch (Exception e) {
                        App.showToast(context.getString(R.string.not_all_settings_received));
                    }
                    break;
                case R.string.vod_violence_key:
                    try {
                        String sViolence = findRateById(Constants.VOD_CATEGORY_VIOLENCE_ID).getAction();
                        showDialog(pref, findModePositionByAction(sViolence));
                    } catch (Exception e) {
                        App.showToast(context.getString(R.string.not_all_settings_received));
                    }
                    break;
                case R.string.vod_obscene_key:
                    try {
                        String sObscene = findRateById(Constants.VOD_CATEGORY_OBSCENE_ID).getAction();
                        showDialog(pref, findModePositionByAction(sObscene));
                    } catch (Exception e) {
                        App.showToast(context.getString(R.string.not_all_settings_received));
                    }
                    break;
                case R.string.vod_porn_key:
                    try {
                        String sPorn = findRateById(Constants.VOD_CATEGORY_PORN_ID).getAction();
                        showDialog(pref, findModePositionByAction(sPorn));
                    } catch (Exception e) {
                        App.showToast(context.getString(R.string.not_all_settings_received));
                    }
                    break;
                case R.string.vod_horror_key:
                    try {
                        String sHorror = findRateById(Constants.VOD_CATEGORY_HORROR_ID).getAction();
                        showDialog(pref, findModePositionByAction(sHorror));
                    } catch (Exception e) {
                        App.showToast(context.getString(R.string.not_all_settings_received));
                    }
                    break;
            }
        }

        /**
         * Builds a dark-themed single-choice dialog that lists vodModes with activeMode checked.
         * Returns null for an unknown pref, which showDialog checks before showing.
         */
        private Dialog createDialog(int pref, int activeMode) {
            Activity context = getActivity();
            AlertDialog alertDialog = null;
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogDarkStyle));

            switch (pref) {
                case R.string.vod_blood_key:
                    builder.setTitle(context.getString(R.string.vod_blood));
                    // On selection the summary changes first, then the listener gets the category
                    // and action, then the dialog closes.
                    builder.setSingleChoiceItems(vodModes, activeMode, (dialog, position) -> {
                        findPref(context.getString(R.string.vod_blood_key)).setSummary(vodModes[position]);
                        // The literal is the category name sent to the listener, separate from the
                        // preference key resource; for example, position 2 is sent as "pass".
                        listener.saveVodManageSettings("blood", findModeActionByPosition(position));
                        dialog.dismiss();
                    });
                    alertDialog = builder.create();
                    break;
                case R.string.vod_violence_key:
                    builder.setTitle(context.getString(R.string.vod_violence));
                    builder.setSingleChoiceItems(vodModes, activeMode, (dialog, position) -> {
                        findPref(context.getString(R.string.vod_violence_key)).setSummary(vodModes[position]);
                        listener.saveVodManageSettings("violence", findModeActionByPosition(position));
                        dialog.dismiss();
                    });
                    alertDialog = builder.create();
                    break;
                case R.string.vod_obscene_key:
                    builder.setTitle(context.getString(R.string.vod_obscene));
                    builder.setSingleChoiceItems(vodModes, activeMode, (dialog, position) -> {
                        findPref(context.getString(R.string.vod_obscene_key)).setSummary(vodModes[position]);
                        listener.saveVodManageSettings("obscene", findModeActionByPosition(position));
                        dialog.dismiss();
                    });
                    alertDialog = builder.create();
                    break;
                case R.string.vod_porn_key:
                    builder.setTitle(context.getString(R.string.vod_porn));
                    builder.setSingleChoiceItems(vodModes, activeMode, (dialog, position) -> {
                        findPref(context.getString(R.string.vod_porn_key)).setSummary(vodModes[position]);
                        listener.saveVodManageSettings("porn", findModeActionByPosition(position));
                        dialog.dismiss();
                    });
                    alertDialog = builder.create();
                    break;
                case R.string.vod_horror_key:
                    builder.setTitle(context.getString(R.string.vod_horror));
                    builder.setSingleChoiceItems(vodModes, activeMode, (dialog, position) -> {
                        findPref(context.getString(R.string.vod_horror_key)).setSummary(vodModes[position]);
                        listener.saveVodManageSettings("horror", findModeActionByPosition(position));
                        dialog.dismiss();
                    });
                    alertDialog = builder.create();
                    break;
            }
            return alertDialog;
        }

        /**
         * Inverse of findModePositionByAction for positions 0 to 2; any other position, such as a
         * fourth label, maps to an empty string.
         */
        private String findModeActionByPosition(int position) {
            switch (position) {
                case 0:
                    return "show";
                case 1:
                    return "hide";
                case 2:
                    return "pass";
            }
            return "";
        }

        private void showDialog(int pref, int checkedPosition) {
            Dialog dialog = createDialog(pref, checkedPosition);
            if (dialog != null) {
                dialog.show();
            }
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            try {
                // The cast fails unless the attaching context implements SettingsTvListener. On
                // success the fragment hands itself over through setFragmentVodManage, so the
                // listener holds a reference to this fragment.
                this.listener = (SettingsTvListener) context;
                this.listener.setFragmentVodManage(this);
            } catch (ClassCastException e) {
                // Rethrown with a message naming the context that lacks the interface.
                throw new ClassCastException(context.toString() + " must implement SettingsTvListener");
            }
        }
    }
}
