/*
 * A language entry: code, name and the icon string from big_icon, each null when the JSON omits
 * it.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

public class Lang {
    @SerializedName("lang")
    private String lang;
    @SerializedName("name")
    private String name;
    @SerializedName("big_icon")
    private String icon;

    public String getLang() {
        return lang;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
