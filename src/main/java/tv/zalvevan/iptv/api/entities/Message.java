/*
 * A message with text and a boxed code, both null when missing from the JSON.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

public class Message {
    @SerializedName("text")
    private String text;
    @SerializedName("code")
    private Integer code;

    public String getText() {
        return text;
    }

    public Integer getCode() {
        return code;
    }
}
