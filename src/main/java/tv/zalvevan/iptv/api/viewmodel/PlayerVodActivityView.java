/*
 * Callbacks the VOD player screen implements to receive stream URL results and favorite add or
 * remove results.
 */
package tv.zalvevan.iptv.api.viewmodel;

import tv.zalvevan.iptv.api.entities.BaseResponse;
import tv.zalvevan.iptv.api.entities.UrlResponse;

public interface PlayerVodActivityView extends IView {

    void loadUrl(UrlResponse response, Long time);
    void addFavorite(BaseResponse response);
    void delFavorite(BaseResponse response);

}
