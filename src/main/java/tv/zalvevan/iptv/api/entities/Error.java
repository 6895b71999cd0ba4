/*
 * Error object of a reply: a message and a code, the code boxed so that its absence reads as null.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

public class Error {
    @SerializedName("message")
    private String message;
    @SerializedName("code")
    private Integer code;

    public String getMessage() {
        return message;
    }

    public Integer getCode() {
        return code;
    }
}
