/*
 * Runs VOD searches for the search screen. The six string arguments go to
 * RequestHelper.prepareVod, the result of App.getApi().getVod is delivered on the main thread to
 * view.loadVod, and errors go to view.error.
 */
package tv.zalvevan.iptv.api.viewmodel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.helper.RequestHelper;

public class SearchViewModel extends BaseViewModel<SearchView> {

    public void fetchVod(String lang, String type, String page, String genre, String nums, String query) {
        // Uses the same builder and endpoint as VodViewModel.fetchVod, so a search is a VOD list
        // request that carries query.
        HashMap<String, String> paramsVod = RequestHelper.prepareVod(lang, type, page, genre, nums, query);
        compositeDisposable.add(App.getApi().getVod(paramsVod)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (view != null) {
                        view.loadVod(response);
                    }
                }, error -> {
                    if (view != null) {
                        view.error(error);
                    }
                })
        );
    }

}
