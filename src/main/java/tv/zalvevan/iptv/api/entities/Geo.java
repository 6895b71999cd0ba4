/*
 * Location block of a login reply: an IP address string, a boxed country id and a nested Region,
 * each null when absent from the JSON.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

public class Geo {
    @SerializedName("ip")
    private String ip;
    @SerializedName("country_id")
    private Long countryId;
    @SerializedName("region")
    private Region region;

    public Long getCountryId() {
        return countryId;
    }

    public Region getRegion() {
        return region;
    }

    public String getIP() {
        return ip;
    }
}
