/*
 * Callbacks that report clicks and selections in a channel list by position.
 */
package tv.zalvevan.iptv.callback;

public interface ChannelDialogListener
{
    void channelItemClick(int position);
    void channelItemSelect(int position);
    boolean overPlayer();
}
