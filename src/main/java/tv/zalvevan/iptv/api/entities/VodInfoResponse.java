/*
 * Carries the single film detail object found under the key "film", alongside whatever
 * BaseResponse declares.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

public class VodInfoResponse extends BaseResponse {
    @SerializedName("film")
    private VodInfo film;

    public VodInfoResponse() {}

    public VodInfo getFilm() {
        return film;
    }
}
