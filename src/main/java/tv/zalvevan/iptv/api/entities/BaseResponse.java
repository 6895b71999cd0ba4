/*
 * Common fields of every reply, which subclasses extend with their own payload; error stays null
 * when the JSON has no error object.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {
    @SerializedName(value = "servertime")
    private Long serverTime;
    @SerializedName(value = "messages")
    private Long messages;
    /**
     * Refers to the Error class in this package, which shadows java.lang.Error here.
     */
    @SerializedName(value = "error")
    private Error error;

    public Error getError() {
        return error;
    }

    public Long getServerTime() {
        return serverTime;
    }

    public Long getMessages() {
        return messages;
    }
}
