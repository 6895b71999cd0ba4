package tv.zalvevan.iptv.api.viewmodel;

import tv.zalvevan.iptv.api.entities.BaseResponse;
import tv.zalvevan.iptv.api.entities.ChannelListResponse;
import tv.zalvevan.iptv.api.entities.EpgResponse;
import tv.zalvevan.iptv.api.entities.FavoriteResponse;
import tv.zalvevan.iptv.api.entities.UrlResponse;

/**
 * Player callbacks. loadUrl and loadEpg receive the request context, such as timeshift, times and
 * flags, alongside each response.
 */
public interface PlayerChannelActivityView extends IView {
    void loadChannels(ChannelListResponse channelListResponse);

    void loadChannelsExt(ChannelListResponse channelListResponse, int selectGroup);

    void loadUrl(UrlResponse urlResponse, final long timeshift);

    void loadEpg(EpgResponse epgResponse, final String url, final long timeshift, final long startTime, final long nowTime, final String groupUrlTitle, final boolean archive, final boolean favorites, final boolean record, final String titleTimeshift);

    void loadFavorites(FavoriteResponse favoriteResponse);

    void setFavorite(BaseResponse baseResponse);
}
