package tv.zalvevan.iptv.fragment.tv;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;

import java.util.HashMap;
import java.util.Map;

import tv.zalvevan.iptv.Constants;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.api.entities.Settings;
import tv.zalvevan.iptv.callback.SettingsTvListener;
import tv.zalvevan.iptv.fragment.mobile.SettingsFragment.Choice;

/**
 * Leanback settings host of the account settings; its screens are PrefsFragment instances over
 * R.xml.settings.
 */
public class SettingsFragment extends LeanbackSettingsFragment {

    @Override
    public void onPreferenceStartInitialScreen() {
        startPreferenceFragment(new PrefsFragment());
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        Fragment f = Fragment.instantiate(getActivity(), pref.getFragment(), pref.getExtras());
        f.setTargetFragment(caller, 0);
        startPreferenceFragment(f);
        return true;
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment caller, PreferenceScreen pref) {
        PreferenceFragment fragment = new PrefsFragment();
        Bundle args = new Bundle(1);
        args.putString(PreferenceFragment.ARG_PREFERENCE_ROOT, pref.getKey());
        fragment.setArguments(args);
        startPreferenceFragment(fragment);
        return true;
    }

    /**
     * Each setting shows its current value, and a click opens a single-choice dialog whose pick
     * goes to the host's saveSettings. The host answers with a fresh setSettings, setListeners and
     * initSettings.
     */
    public static class PrefsFragment extends LeanbackPreferenceFragment {
        private static final String KEY_PARENT_CODE = "parent_code";

        private SettingsTvListener listener;
        private Settings settings;
        private Map<String, Choice> choices = new HashMap<>();

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.settings, rootKey);
            findPreference(KEY_PARENT_CODE).setOnPreferenceClickListener(preference -> {
                new ParentCodeChangeFragment().show(getActivity().getFragmentManager(), Constants.TAG_DIALOG_PARENT_CODE);
                return true;
            });
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The first load is asked for here; the host only reloads after a save.
            listener.updateSettings();
        }

        public void setSettings(Settings settings) {
            this.settings = settings;
        }

        public void setListeners() {
            for (String key : Choice.KEYS) {
                findPreference(key).setOnPreferenceClickListener(preference -> {
                    showDialog(key);
                    return true;
                });
            }
        }

        /**
         * Rebuilds the choices from the settings and shows each current value as its summary.
         */
        public void initSettings() {
            choices = Choice.show(settings, getPreferenceScreen());
        }

        private void showDialog(String key) {
            Choice.pick(getActivity(), R.style.AlertDialogDarkStyle, findPreference(key), choices.get(key), listener::saveSettings);
        }

        /**
         * The host activity must implement SettingsTvListener; the fragment registers itself with
         * it.
         */
        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            try {
                listener = (SettingsTvListener) context;
                listener.setFragment(this);
            } catch (ClassCastException e) {
                throw new ClassCastException(context.toString() + " must implement SettingsTvListener");
            }
        }
    }
}
