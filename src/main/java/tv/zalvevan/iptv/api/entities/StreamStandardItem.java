package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Items of StreamStandard's list: the value sent back by settings_set and its title.
 */
public class StreamStandardItem {
    @SerializedName("value")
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
