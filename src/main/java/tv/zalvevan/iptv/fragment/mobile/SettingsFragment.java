package tv.zalvevan.iptv.fragment.mobile;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.Constants;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.api.entities.BitrateInfo;
import tv.zalvevan.iptv.api.entities.ServerInfo;
import tv.zalvevan.iptv.api.entities.Settings;
import tv.zalvevan.iptv.api.entities.StreamStandardItem;
import tv.zalvevan.iptv.callback.SettingsListener;

/**
 * Account settings of R.xml.settings. Each setting shows its current value, and a click opens a
 * single-choice dialog whose pick goes to the host's saveSettings. The host answers with a fresh
 * setSettings, setListeners and initSettings.
 */
public class SettingsFragment extends PreferenceFragmentCompat {
    private static final String KEY_PARENT_CODE = "parent_code";

    private SettingsListener listener;
    private Settings settings;
    private Map<String, Choice> choices = new HashMap<>();

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);
        findPreference(KEY_PARENT_CODE).setOnPreferenceClickListener(preference -> {
            new ParentCodeChangeFragment().show(requireActivity().getFragmentManager(), Constants.TAG_DIALOG_PARENT_CODE);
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
        Choice.pick(requireActivity(), App.isTv() ? R.style.AlertDialogDarkStyle : R.style.AlertDialogLightStyle,
                findPreference(key), choices.get(key), listener::saveSettings);
    }

    /**
     * The host must implement SettingsListener; the fragment registers itself with it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (SettingsListener) context;
            listener.setFragment(this);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SettingsListener");
        }
    }

    /**
     * One setting as the settings screens show it: the var it is saved under (also its preference
     * key), its current value, and the values to choose from with their titles. The TV settings
     * screen uses it too.
     */
    public static class Choice {
        public static final String TIMEZONE = "timezone";
        public static final String STREAM_SERVER = "stream_server";
        public static final String[] KEYS = {TIMEZONE, Constants.STREAM_STANDART, Constants.HTTP_CACHING,
                STREAM_SERVER, Constants.BITRATE, Constants.TIMESHIFT};

        public final String key;
        private final String value;
        private final List<String> values = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        private Choice(String key, Object value) {
            this.key = key;
            this.value = String.valueOf(value);
        }

        private void add(Object value, String title) {
            values.add(String.valueOf(value));
            titles.add(title);
        }

        /**
         * Position of the current value in the list, -1 when the list lacks it.
         */
        public int getPosition() {
            return values.indexOf(value);
        }

        public String getSummary() {
            int position = getPosition();
            return position < 0 ? value : titles.get(position);
        }

        public String[] getTitles() {
            return titles.toArray(new String[0]);
        }

        public String getValue(int position) {
            return values.get(position);
        }

        /**
         * Takes a setting's new value.
         */
        public interface Saver {
            void saveSettings(String key, String value);
        }

        /**
         * The choices of settings, each current value shown as the summary of its preference in
         * screen; a missing block is told with not_all_settings_received.
         */
        public static Map<String, Choice> show(Settings settings, PreferenceScreen screen) {
            Map<String, Choice> choices = new HashMap<>();
            try {
                fill(choices, settings);
            } catch (Exception e) {
                e.printStackTrace();
                App.showToast(App.getInstance().getString(R.string.not_all_settings_received));
            }
            for (Choice choice : choices.values()) {
                screen.findPreference(choice.key).setSummary(choice.getSummary());
            }
            return choices;
        }

        /**
         * Opens the single-choice dialog of a setting; a pick other than the current value goes
         * to saver.
         */
        public static void pick(Context context, int theme, Preference preference, Choice choice, Saver saver) {
            if (choice == null) {
                App.showToast(context.getString(R.string.not_all_settings_received));
                return;
            }
            new AlertDialog.Builder(context, theme)
                    .setTitle(preference.getTitle())
                    .setSingleChoiceItems(choice.getTitles(), choice.getPosition(), (dialog, position) -> {
                        dialog.dismiss();
                        if (position != choice.getPosition()) {
                            saver.saveSettings(choice.key, choice.getValue(position));
                        }
                    })
                    .show();
        }

        /**
         * Puts a Choice per settings block into choices, in the order of KEYS. A missing block
         * throws, leaving it and the blocks after it out.
         */
        public static void fill(Map<String, Choice> choices, Settings settings) {
            Choice timezone = new Choice(TIMEZONE, settings.getTimezone().getValue());
            // The time zone comes without a list: whole hours from UTC-12 to UTC+14.
            for (int hours = -12; hours <= 14; hours++) {
                timezone.add(hours, String.format(Locale.US, "UTC%+d", hours));
            }
            choices.put(timezone.key, timezone);

            Choice standard = new Choice(Constants.STREAM_STANDART, settings.getStreamStandard().getValue());
            for (StreamStandardItem item : settings.getStreamStandard().getList()) {
                standard.add(item.getValue(), item.getTitle());
            }
            choices.put(standard.key, standard);

            Choice caching = new Choice(Constants.HTTP_CACHING, settings.getHttpCaching().getValue());
            for (Integer item : settings.getHttpCaching().getList()) {
                caching.add(item, String.valueOf(item));
            }
            choices.put(caching.key, caching);

            Choice server = new Choice(STREAM_SERVER, settings.getStreamServer().getValue());
            for (ServerInfo item : settings.getStreamServer().getList()) {
                server.add(item.getIP(), item.getDescription());
            }
            choices.put(server.key, server);

            // Bitrates are shown by the title names gives them, or as they are when unnamed.
            Choice bitrate = new Choice(Constants.BITRATE, settings.getBitrate().getValue());
            for (String item : settings.getBitrate().getList()) {
                String title = item;
                for (BitrateInfo name : settings.getBitrate().getNames()) {
                    if (item.equals(name.getValue())) title = name.getTitle();
                }
                bitrate.add(item, title);
            }
            choices.put(bitrate.key, bitrate);

            Choice timeshift = new Choice(Constants.TIMESHIFT, settings.getTimeshift().getValue());
            for (Integer item : settings.getTimeshift().getList()) {
                timeshift.add(item, String.valueOf(item));
            }
            choices.put(timeshift.key, timeshift);
        }
    }
}
