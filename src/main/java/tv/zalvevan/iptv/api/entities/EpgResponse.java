/*
 * EPG reply: the base fields plus a list of Epg entries read from the epg key.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EpgResponse extends BaseResponse {
    @SerializedName("epg")
    private List<Epg> list;

    public List<Epg> getEpg() {
        return list;
    }
}
