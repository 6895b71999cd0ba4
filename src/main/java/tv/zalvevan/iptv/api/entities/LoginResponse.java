/*
 * Reply to login, extending the base fields with the session id and its name, account details,
 * services flags, geo data and the full settings block. Each nested object is null when its key is
 * missing, so callers check before reading into it.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

public class LoginResponse extends BaseResponse {
    @SerializedName("services")
    private Services services;
    @SerializedName("sid")
    private String sid;
    @SerializedName("sid_name")
    private String sidName;
    @SerializedName("account")
    private Account account;
    @SerializedName("geo")
    private Geo geo;
    @SerializedName("settings")
    private Settings settings;

    public String getSID() {
        return sid;
    }

    public String getSIDName() {
        return sidName;
    }

    public Account getAccount() {
        return account;
    }

    public Services getServices() {
        return services;
    }

    public Settings getSettings() {
        return settings;
    }

    public Geo getGeo() {
        return geo;
    }
}
