/*
 * Stream server setting: the current value as a string, the ServerInfo entries with IP and
 * description, and a scope string.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StreamServer {
    @SerializedName("value")
    private String value;
    @SerializedName("list")
    private List<ServerInfo> list;
    @SerializedName("scope")
    private String scope;

    public String getValue() {
        return value;
    }

    public List<ServerInfo> getList() {
        return list;
    }

    public String getScope() {
        return scope;
    }
}
