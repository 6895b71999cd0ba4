/*
 * Loads EpgResponse data through a Store obtained from StoreHelper rather than calling the API
 * directly, so a repeated request for the same key can be answered from the store. initStore has
 * to run before fetchEpg. clear empties the whole store rather than one entry.
 */
package tv.zalvevan.iptv.api.viewmodel;

import com.nytimes.android.external.store3.base.impl.BarCode;
import com.nytimes.android.external.store3.base.impl.Store;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import tv.zalvevan.iptv.api.entities.EpgResponse;
import tv.zalvevan.iptv.helper.StoreHelper;

public class EpgActivityViewModel extends BaseViewModel<EpgActivityView> {
    /**
     * Set only by initStore and null before that.
     */
    private Store<EpgResponse, BarCode> store;

    public void initStore() {
        store = StoreHelper.getInstance().storeEpg();
    }

    /**
     * Calls clear without a key, so every cached channel and date entry is dropped, not just the
     * last one requested.
     */
    public void clear() {
        store.clear();
    }

    public void fetchEpg(String channelId, String date) {
        // Each channel and date pair gets its own cache entry. For example, channel "42" with date
        // "x" gives key "42_x".
        BarCode barCode = new BarCode(EpgResponse.class.getSimpleName(), String.format("%s_%s", channelId, date));
        // A null store means initStore has not run. The request is then skipped, and the view
        // receives neither a result nor an error.
        if (store != null)
            compositeDisposable.add(store.get(barCode)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (view != null)
                        view.loadEpg(response);
                }, error -> {
                    if (view != null)
                        view.error(error);
                })
            );
    }
}
