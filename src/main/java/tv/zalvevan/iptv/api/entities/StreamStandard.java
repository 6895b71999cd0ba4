/*
 * Stream standard setting: a string value, a list of StreamStandardItem entries and a scope, in
 * the same shape as the other settings blocks.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StreamStandard {
    @SerializedName("value")
    private String value;
    @SerializedName("list")
    private List<StreamStandardItem> list;
    @SerializedName("scope")
    private String scope;

    public String getValue() {
        return value;
    }

    public List<StreamStandardItem> getList() {
        return list;
    }

    public String getScope() {
        return scope;
    }
}
