/*
 * Receives the EpgResponse that EpgActivityViewModel loads from the store, plus IView's error
 * callbacks.
 */
package tv.zalvevan.iptv.api.viewmodel;

import tv.zalvevan.iptv.api.entities.EpgResponse;

public interface EpgActivityView extends IView {
    void loadEpg(EpgResponse epgResponse);
}
