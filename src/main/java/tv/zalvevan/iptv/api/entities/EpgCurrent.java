/*
 * The nested current-programme block of an Epg entry: start, end and name, with the times as boxed
 * Longs that are null when missing.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

public class EpgCurrent {
    @SerializedName("epg_start")
    private Long epgStart;
    @SerializedName("epg_end")
    private Long epgEnd;
    @SerializedName("epg_progname")
    private String epgProgname;

    public Long getEpgStart() {
        return epgStart;
    }

    public Long getEpgEnd() {
        return epgEnd;
    }

    public String getEpgProgname() {
        return epgProgname;
    }
}
