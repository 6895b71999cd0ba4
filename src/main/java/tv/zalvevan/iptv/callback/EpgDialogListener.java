/*
 * Callbacks for an EPG list: position selection, clicks with a live flag, and an archive query.
 */
package tv.zalvevan.iptv.callback;

public interface EpgDialogListener
{
    void selectedEpgPosition(int position);
    void epgItemClick(int position, boolean live);
    boolean getHasArchive();
    boolean overPlayer();
}
