/*
 * Fetches channels and favorites as two independent requests. Each runs on the computation
 * scheduler and is delivered to the view on the main thread. Neither call waits for the other, so
 * when both are issued their results can reach the view in either order. Both subscriptions go
 * into the inherited compositeDisposable.
 */
package tv.zalvevan.iptv.api.viewmodel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.api.entities.ChannelListResponse;
import tv.zalvevan.iptv.api.entities.FavoriteResponse;
import tv.zalvevan.iptv.helper.RequestHelper;

public class MainActivityViewModel extends BaseViewModel<MainActivityView> {
    public void fetchChannels() {
        HashMap<String, String> channelsData = RequestHelper.prepareChannelList();
        compositeDisposable.add(App.getApi()
                .getChannels(channelsData)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A response with no view set at delivery time is dropped.
                    if (view != null)
                        view.loadChannels(response);
                }, error -> {
                    if (view != null)
                        view.error(error);
                })
        );
    }

    public void fetchFavorites() {
        // Favorites use only RequestHelper.prepareBase, not the channel-list parameters.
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
