/*
 * Timeshift setting with an Integer value and a list of Integers, so the value is matched against
 * list entries with equals rather than ==.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Timeshift {
    @SerializedName("value")
    private Integer value;
    @SerializedName("list")
    private List<Integer> list;
    @SerializedName("scope")
    private String scope;

    public Integer getValue() {
        return value;
    }

    public List<Integer> getList() {
        return list;
    }

    public String getScope() {
        return scope;
    }
}
