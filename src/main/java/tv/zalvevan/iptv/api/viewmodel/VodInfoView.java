/*
 * Callbacks the VOD details screen implements for item details and for the results of adding or
 * removing a favorite.
 */
package tv.zalvevan.iptv.api.viewmodel;

import tv.zalvevan.iptv.api.entities.BaseResponse;
import tv.zalvevan.iptv.api.entities.VodInfoResponse;

public interface VodInfoView extends IView {
    void loadVodInfo(VodInfoResponse response);
    void addFavorite(BaseResponse response);
    void delFavorite(BaseResponse response);
}
