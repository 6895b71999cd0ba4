/*
 * Fetches the channel list with the request map from RequestHelper.prepareChannelList. The call
 * runs on the computation scheduler, and the result or error goes to the attached view on the
 * Android main thread.
 */
package tv.zalvevan.iptv.api.viewmodel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.api.entities.ChannelListResponse;
import tv.zalvevan.iptv.helper.RequestHelper;

public class GroupFragmentViewModel extends BaseViewModel<GroupFragmentView> {
    public void fetchChannels() {
        HashMap<String, String> channelsData = RequestHelper.prepareChannelList();
        compositeDisposable.add(App.getApi()
                .getChannels(channelsData)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // view is read when the callback fires, so a late response with no view set is
                    // dropped. The subscription is held in the inherited compositeDisposable.
                    if (view != null)
                        view.loadChannels(response);
                }, error -> {
                    if (view != null)
                        view.error(error);
                })
        );
    }
}
