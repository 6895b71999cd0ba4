/*
 * Receives the login result and the favorites list as separate callbacks, with failures going to
 * IView's error.
 */
package tv.zalvevan.iptv.api.viewmodel;

import tv.zalvevan.iptv.api.entities.FavoriteResponse;
import tv.zalvevan.iptv.api.entities.LoginResponse;

public interface LoginActivityView extends IView {
    void loadLogin(LoginResponse loginResponse);

    void loadFavorites(FavoriteResponse favoriteResponse);
}
