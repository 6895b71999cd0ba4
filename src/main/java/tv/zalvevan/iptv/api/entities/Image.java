package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

/**
 * One picture of a film in VodInfo's "images" list.
 */
public class Image {
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
