/*
 * Receives the channel list that ChannelFragmentViewModel fetches, plus IView's error callbacks.
 */
package tv.zalvevan.iptv.api.viewmodel;

import tv.zalvevan.iptv.api.entities.ChannelListResponse;

public interface ChannelFragmentView extends IView {
    void loadChannels(ChannelListResponse channelListResponse);
}
