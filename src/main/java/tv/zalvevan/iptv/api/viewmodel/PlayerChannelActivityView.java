/*
 * Callbacks for a player screen: channel lists, a stream URL, program guide data, favorites, and
 * the response to setting a favorite.
 */
package tv.zalvevan.iptv.api.viewmodel;

import tv.zalvevan.iptv.api.entities.BaseResponse;
import tv.zalvevan.iptv.api.entities.ChannelListResponse;
import tv.zalvevan.iptv.api.entities.EpgResponse;
import tv.zalvevan.iptv.api.entities.FavoriteResponse;
import tv.zalvevan.iptv.api.entities.UrlResponse;

public interface PlayerChannelActivityView extends IView {
    void loadChannels(ChannelListResponse channelListResponse);

    /**
     * Same list as loadChannels, with an extra int delta supplied by the caller.
     */
    void loadChannelsExt(ChannelListResponse channelListResponse, int delta);

    void loadUrl(UrlResponse urlResponse, final long timeshift);

    /**
     * Receives the response together with the request's values, so the view can act on it with the
     * arguments it was requested with. The final modifiers on these parameters bind no
     * implementation.
     */
    void loadEpg(EpgResponse epgResponse, final String channelId, final long timeStart, final long startEpg, final long endEpg, final String progname, final boolean hasArchive, final boolean reloadEpg, final boolean justPosition, final String date);

    void loadFavorites(FavoriteResponse favoriteResponse);

    void setFavorite(BaseResponse baseResponse);
}
