/*
 * One setting as decoded JSON: the current value, a list of string values, a scope, and
 * value/title pairs held as BitrateInfo.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Bitrate {
    @SerializedName("value")
    private String value;
    @SerializedName("list")
    private List<String> list;
    @SerializedName("scope")
    private String scope;
    /**
     * Pairs each value with a title, while getList holds only the bare values.
     */
    @SerializedName("names")
    private List<BitrateInfo> names;

    public String getValue() {
        return value;
    }

    public List<String> getList() {
        return list;
    }

    public String getScope() {
        return scope;
    }

    public List<BitrateInfo> getNames() {
        return names;
    }
}
