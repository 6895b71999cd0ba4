/*
 * Loads one VOD item's details for the info screen and adds or removes that item as a favorite.
 * The favorite methods use the same RequestHelper builders and API endpoints as
 * PlayerVodActivityViewModel and differ only in the view type they report to. Every chain
 * subscribes on the computation scheduler, observes on the main thread, and is held in the
 * inherited compositeDisposable. A null view drops both results and errors.
 */
package tv.zalvevan.iptv.api.viewmodel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.helper.RequestHelper;

public class VodInfoViewModel extends BaseViewModel<VodInfoView> {

    /**
     * The parental code goes to the request builder together with vId; neither is checked here.
     */
    public void fetchVodInfo(String vId, String code) {
        HashMap<String, String> paramsVodInfo = RequestHelper.prepareVodInfo(vId, code);
        compositeDisposable.add(App.getApi().getVodInfo(paramsVodInfo)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (view != null) {
                        view.loadVodInfo(response);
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
        // Only vId is sent here, with no code, unlike fetchVodInfo.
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
        // A removal failure reaches view.error, the same callback used for info and add failures,
        // so the callback alone does not tell the view which request failed.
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
