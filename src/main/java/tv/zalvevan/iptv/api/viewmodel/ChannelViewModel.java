/*
 * Issues two independent requests, channels and favorites. Each uses the same pattern: build a
 * parameter map, call the API on the computation scheduler, then hand the result to the view on
 * the main thread. Neither method waits for the other, so when both are called the view may get
 * loadChannels and loadFavorites in either order.
 */
package tv.zalvevan.iptv.api.viewmodel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.api.entities.ChannelListResponse;
import tv.zalvevan.iptv.api.entities.FavoriteResponse;
import tv.zalvevan.iptv.helper.RequestHelper;

public class ChannelViewModel extends BaseViewModel<ChannelView> {
    public void fetchChannels() {
        HashMap<String, String> channelsData = RequestHelper.prepareChannelList();
        compositeDisposable.add(App.getApi()
                .getChannels(channelsData)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // The null check runs at delivery time, so a result that arrives without a
                    // view is discarded rather than thrown on.
                    if (view != null)
                        view.loadChannels(response);
                }, error -> {
                    if (view != null)
                        view.error(error);
                })
        );
    }

    public void fetchFavorites() {
        // Favorites use only the base parameters from RequestHelper.prepareBase, not the
        // channel-list parameters.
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
