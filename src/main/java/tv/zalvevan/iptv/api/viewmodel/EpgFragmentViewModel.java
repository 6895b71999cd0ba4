/*
 * Loads EpgResponse data from the StoreHelper store, like the activity version. Each call also
 * carries selectTime, autoSelect, refresh, updateView and date through to the view, so the view
 * handles each response with the arguments of the request it belongs to. The refresh flag is only
 * passed along, because the fetch always goes through store.get.
 */
package tv.zalvevan.iptv.api.viewmodel;

import com.nytimes.android.external.store3.base.impl.BarCode;
import com.nytimes.android.external.store3.base.impl.Store;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import tv.zalvevan.iptv.api.entities.EpgResponse;
import tv.zalvevan.iptv.helper.StoreHelper;

public class EpgFragmentViewModel extends BaseViewModel<EpgFragmentView> {
    private Store<EpgResponse, BarCode> store;

    /**
     * Must run before fetchEpg. Until it does, fetchEpg skips its request.
     */
    public void initStore() {
        store = StoreHelper.getInstance().storeEpg();
    }

    /**
     * Empties every cached entry in the store, not only the current channel and date.
     */
    public void clear() {
        store.clear();
    }

    public void fetchEpg(String channelId, String date, long selectTime, boolean autoSelect, boolean refresh, boolean updateView) {
        // Cache key per channel and date. For example, "42" and "x" give "42_x".
        BarCode barCode = new BarCode(EpgResponse.class.getSimpleName(), String.format("%s_%s", channelId, date));
        // Without a store nothing is requested, and the view hears neither a result nor an error.
        if (store != null)
            compositeDisposable.add(store.get(barCode)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // selectTime, the three flags and date are captured from this call and
                    // returned together with its response.
                    if (view != null)
                        view.loadEpg(response, selectTime, autoSelect, refresh, updateView, date);
                }, error -> {
                    if (view != null)
                        view.error(error);
                })
            );
    }
}
