/*
 * Receives an EpgResponse together with the selection time, flags and date that were passed to
 * EpgFragmentViewModel.fetchEpg.
 */
package tv.zalvevan.iptv.api.viewmodel;

import tv.zalvevan.iptv.api.entities.EpgResponse;

public interface EpgFragmentView extends IView {
    void loadEpg(EpgResponse epgResponse, long selectTime, boolean autoSelect, boolean refresh, boolean updateView, String date);
}
