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

/**
 * Backs the live-channel player screen. Each call runs its request on the computation scheduler
 * and delivers the result or error to the view on the main thread. Subscriptions go into
 * compositeDisposable.
 */
public class PlayerChannelActivityViewModel extends BaseViewModel<PlayerChannelActivityView> {

    private Store<EpgResponse, BarCode> storeEpg;

    /**
     * Must be called before clear() and before fetchEpg can do anything.
     */
    public void initStore() {
        storeEpg = StoreHelper.getInstance().storeEpg();
    }

    /**
     * Empties the EPG store. It throws NullPointerException if initStore() has not been called
     * first.
     */
    public void clear() {
        storeEpg.clear();
    }

    public void fetchChannels() {
        HashMap<String, String> params = RequestHelper.prepareChannelList();
        compositeDisposable.add(App.getApi().getChannels(params)
                .subscribeOn(Schedulers.computation())
                .map(response -> response)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // The view is checked when the response arrives, not when the call is made,
                    // because it may have been detached while the request was in flight.
                    if (view != null) {
                        view.loadChannels(response);
                    }
                }, error -> {
                    if (view != null) {
                        ((IView)view).error(error);
                    }
                })
        );
    }

    /**
     * Sends the same request as fetchChannels(). numPlay is not sent and is only handed back to
     * loadChannelsExt.
     */
    public void fetchChannelsExt(int numPlay) {
        HashMap<String, String> params = RequestHelper.prepareChannelList();
        compositeDisposable.add(App.getApi().getChannels(params)
                .subscribeOn(Schedulers.computation())
                .map(response -> response)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (view != null) {
                        view.loadChannelsExt(response, numPlay);
                    }
                }, error -> {
                    if (view != null) {
                        ((IView)view).error(error);
                    }
                })
        );
    }

    public void fetchEpg(String channelId, String keyEpg, long start, long end, long zone, String menuNav, boolean isLoadExt, boolean isShowNotes, boolean isShowStartTime) {
        // The cache key is built only from channel and EPG key. For example, "12" and "day1" give
        // "12_day1", so calls differing only in start, end or zone share one cached response.
        BarCode barCode = new BarCode(EpgResponse.class.getSimpleName(), String.format("%s_%s", channelId, keyEpg));
        // Until initStore() has run there is no store, so no request is made and the view gets no
        // callback, not even an error.
        if (storeEpg !=  null) {
            compositeDisposable.add(storeEpg.get(barCode)
                    .subscribeOn(Schedulers.computation())
                    .map(response -> response)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        if (view != null) {
                            // The call's arguments come back unchanged with the response, so the
                            // view can match each EPG result to the request it made.
                            view.loadEpg(response, channelId, start, end, zone, menuNav, isLoadExt, isShowNotes, isShowStartTime, keyEpg);
                        }
                    }, error -> {
                        if (view != null) {
                            ((IView)view).error(error);
                        }
                    })
            );
        }
    }

    /**
     * numCh is not part of the request and is returned unchanged as loadUrl's second argument.
     */
    public void fetchUrl(String chId, String chCmd, String format, long numCh) {
        HashMap<String, String> params = RequestHelper.prepareGetUrl(chId, chCmd, format);
        compositeDisposable.add(App.getApi().getUrl(params)
                .subscribeOn(Schedulers.computation())
                .map(response -> response)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (view != null) {
                        view.loadUrl(response, numCh);
                    }
                }, error -> {
                    if (view != null) {
                        ((IView)view).error(error);
                    }
                })
        );
    }

    public void fetchFavorites() {
        HashMap<String, String> params = RequestHelper.prepareBase();
        compositeDisposable.add(App.getApi().getFavorites(params)
                .subscribeOn(Schedulers.computation())
                .map(response -> response)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (view != null) {
                        view.loadFavorites(response);
                    }
                }, error -> {
                    if (view != null) {
                        ((IView)view).error(error);
                    }
                })
        );
    }

    public void setFavorite(String channelId, String isFav) {
        HashMap<String, String> params = RequestHelper.prepareSetFavorite(channelId, isFav);
        compositeDisposable.add(App.getApi().setFavorite(params)
                .subscribeOn(Schedulers.computation())
                .map(response -> response)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (view != null) {
                        view.setFavorite(response);
                    }
                }, error -> {
                    if (view != null) {
                        ((IView)view).error(error);
                    }
                })
        );
    }
}
