/*
 * Drives the live-channel player screen. Each public method builds a parameter map through
 * RequestHelper, calls one App.getApi() endpoint or the EPG Store, and hands the result to the
 * matching PlayerChannelActivityView callback. Every chain subscribes on the computation
 * scheduler, observes on the Android main thread, and is added to the inherited
 * compositeDisposable. Results and errors are both dropped if view is null when they arrive, and
 * any failure goes to view.error. Only EPG data goes through a Store, so initStore must run before
 * fetchEpg can return anything and before clear, which uses the field without a null check.
 */
package tv.zalvevan.iptv.api.viewmodel;

import com.nytimes.android.external.store3.base.impl.BarCode;
import com.nytimes.android.external.store3.base.impl.Store;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.api.entities.EpgResponse;
import tv.zalvevan.iptv.helper.RequestHelper;
import tv.zalvevan.iptv.helper.StoreHelper;

public class PlayerChannelActivityViewModel extends BaseViewModel<PlayerChannelActivityView> {

    /**
     * Null until initStore runs. fetchEpg checks for null and then does nothing, but clear does
     * not check.
     */
    private Store<EpgResponse, BarCode> storeEpg;

    public void initStore() {
        // The store comes from the StoreHelper singleton, and calling initStore again just
        // reassigns the field.
        storeEpg = StoreHelper.getInstance().storeEpg();
    }

    public void clear() {
        // Throws NullPointerException if initStore has not run first.
        storeEpg.clear();
    }

    public void fetchChannels() {
        // The channel-list parameters take no arguments, so fetchChannels and fetchChannelsExt
        // send identical requests.
        HashMap<String, String> params = RequestHelper.prepareChannelList();
        compositeDisposable.add(App.getApi().getChannels(params)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // The view may be gone by the time the response reaches the main thread, and
                    // the result is then discarded instead of delivered.
                    if (view != null) {
                        view.loadChannels(response);
                    }
                }, error -> {
                    if (view != null) {
                        view.error(error);
                    }
                })
        );
    }

    /**
     * Sends the same request as fetchChannels(). delta is not sent and is only handed back to
     * loadChannelsExt.
     */
    public void fetchChannelsExt(int delta) {
        HashMap<String, String> params = RequestHelper.prepareChannelList();
        compositeDisposable.add(App.getApi().getChannels(params)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (view != null) {
                        // delta is captured by the lambda, so each call's own value comes back
                        // with its own response even when several requests overlap.
                        view.loadChannelsExt(response, delta);
                    }
                }, error -> {
                    if (view != null) {
                        view.error(error);
                    }
                })
        );
    }

    public void fetchEpg(String channelId, String date, long timeStart, long startEpg, long endEpg, String progname, boolean hasArchive, boolean reloadEpg, boolean justPosition) {
        // The cache key is built only from channel and date. For example, "12" and "day1" give
        // "12_day1", so calls differing only in the times or flags share one cached response.
        BarCode barCode = new BarCode(EpgResponse.class.getSimpleName(), String.format("%s_%s", channelId, date));
        // With no store yet, the request is skipped and neither loadEpg nor error is called, so
        // the view gets no signal at all.
        if (storeEpg !=  null) {
            // Store.get may answer from its cache instead of the source, so a repeated channel and
            // date pair need not reach the server.
            compositeDisposable.add(storeEpg.get(barCode)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        if (view != null) {
                            // Every argument except the response is echoed from this call,
                            // including date, which goes last here even though it is second in
                            // fetchEpg.
                            view.loadEpg(response, channelId, timeStart, startEpg, endEpg, progname, hasArchive, reloadEpg, justPosition, date);
                        }
                    }, error -> {
                        if (view != null) {
                            view.error(error);
                        }
                    })
            );
        }
    }

    /**
     * timeshift is not part of the request and is returned unchanged as loadUrl's second argument.
     */
    public void fetchUrl(String chId, String gmt, String code, long timeshift) {
        // Only chId, gmt and code reach the request builder.
        HashMap<String, String> params = RequestHelper.prepareGetUrl(chId, gmt, code);
        compositeDisposable.add(App.getApi().getUrl(params)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (view != null) {
                        view.loadUrl(response, timeshift);
                    }
                }, error -> {
                    if (view != null) {
                        view.error(error);
                    }
                })
        );
    }

    public void fetchFavorites() {
        // Favorites use only the base parameters, with nothing specific to a channel added.
        HashMap<String, String> params = RequestHelper.prepareBase();
        compositeDisposable.add(App.getApi().getFavorites(params)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (view != null) {
                        view.loadFavorites(response);
                    }
                }, error -> {
                    if (view != null) {
                        view.error(error);
                    }
                })
        );
    }

    public void setFavorite(String place, String channelId) {
        // The raw response goes to view.setFavorite, and the favorites list is not fetched again
        // here.
        HashMap<String, String> params = RequestHelper.prepareSetFavorite(place, channelId);
        compositeDisposable.add(App.getApi().setFavorite(params)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (view != null) {
                        view.setFavorite(response);
                    }
                }, error -> {
                    if (view != null) {
                        view.error(error);
                    }
                })
        );
    }
}
