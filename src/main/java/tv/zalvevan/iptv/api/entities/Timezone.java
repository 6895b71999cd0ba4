/*
 * Timezone setting holding only an Integer value and a scope, with no list.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

public class Timezone {
    @SerializedName("value")
    private Integer value;
    @SerializedName("scope")
    private String scope;

    public Integer getValue() {
        return value;
    }

    public String getScope() {
        return scope;
    }
}
