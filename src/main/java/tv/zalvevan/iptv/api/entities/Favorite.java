/*
 * One favorite slot: its place and the channel id, read from channel_id into the cid field.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

public class Favorite {
    @SerializedName("place")
    private Integer place;
    @SerializedName("channel_id")
    private Integer cid;

    public Integer getPlace() {
        return place;
    }

    public Integer getCid() {
        return cid;
    }
}
