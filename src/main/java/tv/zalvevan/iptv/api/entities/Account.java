/*
 * Holds the account block decoded from JSON: the numeric login and the package name, id and
 * expiry, the expiry kept as an unparsed string.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

public class Account {
    /**
     * Boxed Long, so a missing login decodes to null rather than zero.
     */
    @SerializedName("login")
    private Long login;
    @SerializedName("packet_name")
    private String packetName;
    @SerializedName("packet_id")
    private String packetId;
    @SerializedName("packet_expire")
    private String packetExpire;

    public Long getLogin() {
        return login;
    }

    public String getPacketName() {
        return packetName;
    }

    public String getPacketId() {
        return packetId;
    }

    public String getPacketExpire() {
        return packetExpire;
    }
}
