/*
 * Feeds the VOD catalog screen with three requests: a filtered listing, the genres for a type, and
 * the favorites list. Each builds its parameters through RequestHelper and calls App.getApi() on
 * the computation scheduler. The response is delivered on the main thread to the VodView callback
 * for that request, or the failure to view.error. Subscriptions join the inherited
 * compositeDisposable, and a null view drops both results and errors.
 */
package tv.zalvevan.iptv.api.viewmodel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.helper.RequestHelper;

public class VodViewModel extends BaseViewModel<VodView> {

    public void fetchVod(String lang, String type, String page, String genre, String nums, String query) {
        // All six filters are strings passed as they are, including page and nums, so the caller
        // formats the page values.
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

    public void fetchGenre(String type) {
        HashMap<String, String> paramsGenres = RequestHelper.prepareVodGenres(type);
        compositeDisposable.add(App.getApi().getVodGenres(paramsGenres)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (view != null) {
                        view.loadGenre(response);
                    }
                }, error -> {
                    if (view != null) {
                        view.error(error);
                    }
                })
        );
    }

    public void fetchVodFavlist() {
        // The favorites list needs only the base parameters. Its result is a VodResponse like a
        // normal listing, delivered to loadVodFavlist.
        HashMap<String, String> params = RequestHelper.prepareBase();
        compositeDisposable.add(App.getApi().getVodFavlist(params)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (view != null) {
                        view.loadVodFavlist(response);
                    }
                }, error -> {
                    if (view != null) {
                        view.error(error);
                    }
                })
        );
    }
}
