/*
 * Reply carrying one url string; both get_url and vod_geturl decode into it.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

public class UrlResponse extends BaseResponse {
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
