/*
 * Callbacks for a screen that gets both the channel list and the favorites as separate deliveries,
 * with failures going to IView's error.
 */
package tv.zalvevan.iptv.api.viewmodel;

import tv.zalvevan.iptv.api.entities.ChannelListResponse;
import tv.zalvevan.iptv.api.entities.FavoriteResponse;

public interface ChannelView extends IView {
    void loadChannels(ChannelListResponse channelListResponse);
    void loadFavorites(FavoriteResponse favoriteResponse);
}
