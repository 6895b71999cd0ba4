/*
 * One stream server entry: its IP string and a description read from the descr key.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

public class ServerInfo {
    @SerializedName("ip")
    private String ip;
    @SerializedName("descr")
    private String description;

    public String getIP() {
        return ip;
    }

    public String getDescription() {
        return description;
    }
}
