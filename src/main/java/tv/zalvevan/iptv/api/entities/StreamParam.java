package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

/**
 * ts and rate are both kept as strings, not numbers.
 */
public class StreamParam {
    @SerializedName("ts")
    private String ts;
    @SerializedName("rate")
    private String rate;

    public String getRate() {
        return rate;
    }

    public String getTS() {
        return ts;
    }
}
