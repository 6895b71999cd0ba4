/*
 * Pairs a format string with a nums string, both read by Gson from the matching JSON keys and
 * exposed only through getters.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

public class VideoData {
    @SerializedName("format")
    private String format;
    @SerializedName("nums")
    private String nums;

    public VideoData() {}

    public String getFormat() {
        return format;
    }

    public String getNums() {
        return nums;
    }
}
