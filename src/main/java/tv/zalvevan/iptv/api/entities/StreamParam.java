package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * ts and rate are both kept as strings, not numbers. Serializable, so a Channel's parcel can carry
 * the list.
 */
public class StreamParam implements Serializable {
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
