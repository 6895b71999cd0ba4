/*
 * Provides a Store that loads EPG responses by key. It fetches raw bodies from the API, saves them
 * through CustomPersister in the app cache dir and parses them with the app's Gson parser.
 * getInstance lazily creates the single helper and runs init, which sets a 24-hour in-memory
 * expiry after write.
 */
package tv.zalvevan.iptv.helper;

import com.nytimes.android.external.store3.base.Persister;
import com.nytimes.android.external.store3.base.impl.BarCode;
import com.nytimes.android.external.store3.base.impl.MemoryPolicy;
import com.nytimes.android.external.store3.base.impl.Store;
import com.nytimes.android.external.store3.base.impl.StoreBuilder;
import com.nytimes.android.external.store3.middleware.GsonParserFactory;

import io.reactivex.Single;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import okio.BufferedSource;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.api.entities.EpgResponse;
import tv.zalvevan.iptv.api.viewmodel.CustomPersister;

public class StoreHelper {

    private static StoreHelper instance;
    private MemoryPolicy memoryPolicy;
    private Persister<BufferedSource, BarCode> persister;

    public static StoreHelper getInstance() {
        if (instance == null) {
            instance = new StoreHelper();
            instance.init();
        }
        return instance;
    }

    private void init() {
        memoryPolicy = MemoryPolicy.builder()
                .setExpireAfterWrite(24)
                .setExpireAfterTimeUnit(TimeUnit.HOURS)
                .build();
        // If the persister cannot be created, the error is only printed and storeEpg returns null
        // from then on.
        try {
            persister = new CustomPersister(App.getInstance().getCacheDir());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Store<EpgResponse, BarCode> storeEpg() {
        if (persister == null)
            return null;

        // Each call opens a new Store that shares only the memory policy and the persister.
        return StoreBuilder.<BarCode, BufferedSource, EpgResponse>parsedWithKey()
                .fetcher(this::fetcherEpg)
                .persister(persister)
                .parser(GsonParserFactory.createSourceParser(App.getGsonParser(), EpgResponse.class))
                .memoryPolicy(memoryPolicy)
                .open();
    }

    // The key has the form "<cid>_<day>"
    private Single<BufferedSource> fetcherEpg(BarCode key) {
        // Parts 0 and 1 become cid and day, e.g. "12_5" gives cid 12 and day 5; a key without an
        // underscore throws ArrayIndexOutOfBoundsException.
        String[] separated = key.getKey().split("_");
        HashMap<String, String> params = RequestHelper.prepareEpg(separated[0], separated[1]);
        return App.getApi()
                .getEpg(params)
                .map(ResponseBody::source);
    }
}
