/*
 * Sends a login request built by RequestHelper.prepareLogin from the given login and password, and
 * separately fetches favorites with the base parameters. Both follow the same path: API call on
 * the computation scheduler, then delivery to the view on the main thread. This class does not
 * chain the two calls, so requesting favorites only after loadLogin succeeds is up to the caller.
 */
package tv.zalvevan.iptv.api.viewmodel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.api.entities.FavoriteResponse;
import tv.zalvevan.iptv.api.entities.LoginResponse;
import tv.zalvevan.iptv.helper.RequestHelper;

public class LoginActivityViewModel extends BaseViewModel<LoginActivityView> {
    public void fetchLogin(String login, String password) {
        // The credentials go only into the request map, and this class keeps no field holding
        // them.
        HashMap<String, String> loginData = RequestHelper.prepareLogin(login, password);
        compositeDisposable.add(App.getApi()
                .login(loginData)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // The check runs at delivery time, so a response that arrives after the view
                    // is gone is discarded.
                    if (view != null)
                        view.loadLogin(response);
                }, error -> {
                    if (view != null)
                        view.error(error);
                })
        );
    }

    public void fetchFavorites() {
        HashMap<String, String> channelsData = RequestHelper.prepareBase();
        compositeDisposable.add(App.getApi()
                .getFavorites(channelsData)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (view != null)
                        view.loadFavorites(response);
                }, error -> {
                    if (view != null)
                        view.error(error);
                })
        );
    }
}
