/*
 * Callbacks a mobile settings screen uses to refresh settings and user rates, change the parent
 * code, save key/value or VOD-manage settings, and register its fragments with the host.
 */
package tv.zalvevan.iptv.callback;

import tv.zalvevan.iptv.fragment.mobile.SettingsFragment;
import tv.zalvevan.iptv.fragment.mobile.SettingsVodManageFragment;

public interface SettingsListener
{
    void updateSettings();
    void updateUserRates();
    void changeParentCode(String oldCode, String newCode, String repeatNewCode);
    void saveSettings(String key, String value);
    void setFragment(SettingsFragment fragment);
    void setFragmentVodManage(SettingsVodManageFragment fragment);
    void saveVodManageSettings(String category, String mode);
}
