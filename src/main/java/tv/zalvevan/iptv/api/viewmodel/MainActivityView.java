/*
 * Callbacks for the main screen, which receives the channel list and the favorites separately.
 */
package tv.zalvevan.iptv.api.viewmodel;

import tv.zalvevan.iptv.api.entities.ChannelListResponse;
import tv.zalvevan.iptv.api.entities.FavoriteResponse;

public interface MainActivityView extends IView {
    void loadChannels(ChannelListResponse channelListResponse);

    void loadFavorites(FavoriteResponse favoriteResponse);
}
