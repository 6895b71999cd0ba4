/*
 * Callback through which the search screen receives VOD search results.
 */
package tv.zalvevan.iptv.api.viewmodel;

import tv.zalvevan.iptv.api.entities.VodResponse;

public interface SearchView extends IView {
    void loadVod(VodResponse response);
}
