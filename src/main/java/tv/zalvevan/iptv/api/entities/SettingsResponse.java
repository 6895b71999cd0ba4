/*
 * Reply to the settings request: the base fields plus one Settings object under the settings key.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

public class SettingsResponse extends BaseResponse {
    @SerializedName(value = "settings")
    private Settings settings;

    public Settings getSettings() {
        return settings;
    }
}
