/*
 * Callbacks for the settings screen, one for each request in SettingsActivityViewModel: loading
 * and saving settings, changing the parental code, and reading or saving user rates.
 */
package tv.zalvevan.iptv.api.viewmodel;

import tv.zalvevan.iptv.api.entities.BaseResponse;
import tv.zalvevan.iptv.api.entities.SettingsResponse;
import tv.zalvevan.iptv.api.entities.UserRatesResponse;

public interface SettingsActivityView extends IView {
    void loadSettings(SettingsResponse response);
    void savedSettings(BaseResponse response);
    void changedParentCode(BaseResponse response);
    void loadUserRates(UserRatesResponse response);
    void savedUserRates(BaseResponse response);
}
