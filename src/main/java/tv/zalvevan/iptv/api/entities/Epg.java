/*
 * One EPG entry decoded from JSON: the start time as a number and as a string, the programme name,
 * a nested current-programme block and ts. The date field has no SerializedName, so it decodes
 * only from a JSON key named date and otherwise stays null until setDate.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

public class Epg {
    @SerializedName(value = "ut_start")
    private Long utStart;
    @SerializedName(value = "progname")
    private String progname;
    @SerializedName(value = "t_start")
    private String tStart;
    @SerializedName(value = "epg")
    private EpgCurrent epgCurrent;
    @SerializedName(value = "ts")
    private Long ts;
    private String date;

    /**
     * No-argument constructor used when decoding.
     */
    public Epg() {}

    /**
     * Builds an entry by hand from a start time and a name; all other fields stay null.
     */
    public Epg(Long utStart, String progname) {
        this.utStart = utStart;
        this.progname = progname;
    }

    public Long getUtStart() {
        return utStart;
    }

    public String getProgname() {
        return progname;
    }

    public String gettStart() {
        return tStart;
    }

    public EpgCurrent getEpgCurrent() {
        return epgCurrent;
    }

    public Long getTs() {
        return ts;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
