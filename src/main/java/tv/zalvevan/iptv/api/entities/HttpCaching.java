/*
 * Setting decoded as a string value, a list of integers and a scope; value is a string while list
 * holds integers, so comparing them needs a conversion.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HttpCaching {
    @SerializedName("value")
    private String value;
    @SerializedName("list")
    private List<Integer> list;
    @SerializedName("scope")
    private String scope;

    public String getValue() {
        return value;
    }

    public List<Integer> getList() {
        return list;
    }

    public String getScope() {
        return scope;
    }
}
