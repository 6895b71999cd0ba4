/*
 * A value and its title from the bitrate names list; the JSON key val maps to the value field.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

public class BitrateInfo {
    @SerializedName("val")
    private String value;
    @SerializedName("title")
    private String title;

    public String getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }
}
