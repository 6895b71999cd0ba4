/*
 * Callbacks for the VOD catalog screen: a listing page, the genre list and the favorites list.
 */
package tv.zalvevan.iptv.api.viewmodel;

import tv.zalvevan.iptv.api.entities.GenreResponse;
import tv.zalvevan.iptv.api.entities.VodResponse;

public interface VodView extends IView {
    void loadVod(VodResponse response);
    void loadGenre(GenreResponse response);
    void loadVodFavlist(VodResponse response);
}
