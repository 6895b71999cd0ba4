/*
 * Callbacks that report clicks and selections in a group list by position, plus an overPlayer
 * query.
 */
package tv.zalvevan.iptv.callback;

public interface GroupDialogListener
{
    void groupItemClick(int position);
    void groupItemSelect(int position);
    boolean overPlayer();
}
