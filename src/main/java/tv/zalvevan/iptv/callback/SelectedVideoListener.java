/*
 * A single callback that passes a chosen video's URL and title to the listener.
 */
package tv.zalvevan.iptv.callback;

public interface SelectedVideoListener
{
    void selectVideo(String videoUrl, String videoTitle);
}
