/*
 * Receives the channel list that GroupFragmentViewModel fetches, plus IView's error callbacks.
 */
package tv.zalvevan.iptv.api.viewmodel;

import tv.zalvevan.iptv.api.entities.ChannelListResponse;

public interface GroupFragmentView extends IView {
    void loadChannels(ChannelListResponse channelListResponse);
}
