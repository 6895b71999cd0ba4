/*
 * Decodes delay and length as boxed Longs, so either is null when absent from the JSON.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

public class Catchup {
    @SerializedName("delay")
    private Long delay;
    @SerializedName("length")
    private Long length;

    public Long getDelay() {
        return delay;
    }

    public Long getLength() {
        return length;
    }
}
