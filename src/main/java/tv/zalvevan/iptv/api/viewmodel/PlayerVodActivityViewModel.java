/*
 * Backs the VOD player screen with three independent requests: fetch a stream URL, add a favorite
 * and remove a favorite, each built by RequestHelper and sent through App.getApi(). Every chain
 * subscribes on the computation scheduler, observes on the main thread, and is added to the
 * inherited compositeDisposable. Results go to the matching PlayerVodActivityView callback and
 * failures go to view.error, and both are dropped if view is null.
 */
package tv.zalvevan.iptv.api.viewmodel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.helper.RequestHelper;

public class PlayerVodActivityViewModel extends BaseViewModel<PlayerVodActivityView> {

    /**
     * time is not sent with the request. It comes back unchanged, and possibly null, as loadUrl's
     * second argument.
     */
    public void fetchUrl(String vId, String code, Long time) {
        // Only vId and code go into the request, and code is passed through unchecked.
        HashMap<String, String> paramsVodUrl = RequestHelper.prepareGetVodUrl(vId, code);
        compositeDisposable.add(App.getApi().getVodUrl(paramsVodUrl)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (view != null) {
                        view.loadUrl(response, time);
                    }
                }, error -> {
                    if (view != null) {
                        view.error(error);
                    }
                })
        );
    }

    public void addFavorite(String vId) {
        HashMap<String, String> params = RequestHelper.prepareAddVodFavorite(vId);
        // The view learns the outcome only through the BaseResponse given to addFavorite, and
        // nothing here changes local state.
        compositeDisposable.add(App.getApi().addVodFavorite(params)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (view != null) {
                        view.addFavorite(response);
                    }
                }, error -> {
                    if (view != null) {
                        view.error(error);
                    }
                })
        );
    }


    public void delFavorite(String vId) {
        HashMap<String, String> params = RequestHelper.prepareDelVodFavorite(vId);
        // Mirrors addFavorite but uses the delete endpoint and reports to delFavorite.
        compositeDisposable.add(App.getApi().delVodFavorite(params)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (view != null) {
                        view.delFavorite(response);
                    }
                }, error -> {
                    if (view != null) {
                        view.error(error);
                    }
                })
        );
    }
}
