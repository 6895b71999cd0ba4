/*
 * TV counterpart of the mobile settings callbacks. It has the same refresh, parent-code and save
 * calls, but fragment registration takes the nested PrefsFragment types and VOD-manage saves take
 * a key and a value.
 */
package tv.zalvevan.iptv.callback;

import tv.zalvevan.iptv.fragment.tv.SettingsFragment;
import tv.zalvevan.iptv.fragment.tv.SettingsVodManageFragment;

public interface SettingsTvListener
{
    void updateSettings();
    void updateUserRates();
    void changeParentCode(String oldCode, String newCode, String repeatNewCode);
    void saveSettings(String key, String value);
    void setFragment(SettingsFragment.PrefsFragment fragment);
    void setFragmentVodManage(SettingsVodManageFragment.PrefsFragment fragment);
    void saveVodManageSettings(String key, String value);
}
