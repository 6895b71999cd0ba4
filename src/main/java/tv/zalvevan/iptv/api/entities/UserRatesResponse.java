/*
 * Reply to getUserRates on vod_manage: the base fields plus a list of Rate items under result.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserRatesResponse extends BaseResponse {
    @SerializedName("result")
    private List<Rate> result;

    public List<Rate> getResult() {
        return result;
    }
}
