/*
 * Language list reply: the base fields plus the Lang entries under langs, exposed by getResult.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LangResponse extends BaseResponse {
    @SerializedName("langs")
    private List<Lang> result;

    public List<Lang> getResult() {
        return result;
    }
}
