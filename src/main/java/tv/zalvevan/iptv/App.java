/*
 * Keeps process-wide state in static fields that the rest of the app reads through static getters.
 * The Application object is captured in onCreate and serves as the context for preferences,
 * resources, toasts and files. The Retrofit API, the Gson parser and Picasso are each built on
 * first request and then reused; the API converter and the size-channels file share that one Gson.
 * Values passed to the session setters live only in memory. The device id, the TV flag and the
 * parental code sit in the app's private preferences, and the per-channel surface modes sit in a
 * JSON file under the files directory.
 */
package tv.zalvevan.iptv;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.Settings.Secure;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import tv.zalvevan.iptv.api.AppRequest;
import tv.zalvevan.iptv.api.entities.Account;
import tv.zalvevan.iptv.api.entities.Favorite;
import tv.zalvevan.iptv.api.entities.FavoriteResponse;
import tv.zalvevan.iptv.api.entities.Settings;
import tv.zalvevan.iptv.helper.RequestHelper;

/**
 * Holds the session (sid name and value, settings, account, favourites) for the life of the
 * process, and builds the shared API client, image loader and player factories.
 */
public class App extends Application {

    /**
     * System property that points the API at another base URL than Constants.URL_API.
     */
    public static final String PROPERTY_API_URL = "iptv.api.url";
    /**
     * Key of the device id inside the app preferences file.
     */
    private static final String PREFERENCE_UUID = "uuid";

    /**
     * Every static helper that touches preferences, resources, toasts or files dereferences this,
     * so those calls need Application.onCreate to have run first.
     */
    private static App instance;
    private static AppRequest api;
    private static Gson gson;
    private static Picasso picasso;
    private static String keySidName;
    /**
     * Paired with keySidName; both stay null until set and are kept only in memory.
     */
    private static String keySid;
    private static Settings settings;
    private static Account account;
    /**
     * Stays null until setFavoriteChannels runs, so null means "not loaded" while an empty map
     * means "loaded, none".
     */
    private static Map<Integer, Integer> favoriteChannels;
    /**
     * In-memory copy of the size-channels file, loaded by getSizeChannels on first use.
     */
    private static Map<Integer, Integer> sizeChannels;
    /**
     * Read only by clearProtected, to decide whether a refusal should drop the stored code.
     */
    private static boolean isProtected;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    public static AppRequest getApi() {
        if (api == null) {
            // The base URL is read once, so changing the system property after the first call does
            // not affect the cached client.
            api = new Retrofit.Builder()
                    .baseUrl(System.getProperty(PROPERTY_API_URL, Constants.URL_API))
                    .addConverterFactory(GsonConverterFactory.create(getGsonParser()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(RequestHelper.getHttpClient(false))
                    .build()
                    .create(AppRequest.class);
        }
        return api;
    }

    public static Gson getGsonParser() {
        if (gson == null) {
            // Shared with the Retrofit converter and with the size-channels file reader and
            // writer.
            gson = new Gson();
        }
        return gson;
    }

    public static SharedPreferences getPrefs() {
        return instance.getSharedPreferences(Constants.PREFERENCE_KEY_APP, MODE_PRIVATE);
    }

    public static void showToast(String message) {
        if (message != null) {
            Toast.makeText(instance, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Code 0 is a reply without error that misses required fields; a code this app does not know
     * gives the generic error.
     */
    public static String getErrorMessage(Context context, Integer code) {
        // Default for a null code and for any code the switch does not list, for example 99; code
        // 12 instead gives error_session.
        int message = R.string.error;
        if (code != null) {
            switch (code) {
                case 0:
                    message = R.string.error_no_data;
                    break;
                case 11:
                    message = R.string.error_auth;
                    break;
                case 12:
                    message = R.string.error_session;
                    break;
                case 13:
                    message = R.string.error_protect_code;
                    break;
                case 15:
                    message = R.string.error_no_archive;
                    break;
                case 14:
                    message = R.string.error_not_found;
                    break;
            }
        }
        return context.getString(message);
    }

    public static boolean isTv() {
        // A stored "1" forces the TV layout even on a phone; any other value, including the empty
        // default, defers to the real UI mode.
        return "1".equals(getPrefs().getString(Constants.PREFERENCE_KEY_USE_TV, "")) || isTvReally();
    }

    public static boolean isTvReally() {
        UiModeManager uiModeManager = (UiModeManager) instance.getSystemService(UI_MODE_SERVICE);
        // A missing UiModeManager counts as not a TV.
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * An empty device id falls back to the one stored before, else to the Android id.
     */
    public static void setUuid(Context context, String uuid) {
        SharedPreferences prefs = getPrefs();
        if (TextUtils.isEmpty(uuid)) {
            // The stored id wins over the Android id, so an empty argument rewrites the same
            // stored value once one exists. The Android id is still queried as the default
            // argument either way.
            uuid = prefs.getString(PREFERENCE_UUID, Secure.getString(context.getContentResolver(), Secure.ANDROID_ID));
        }
        // A non-empty argument replaces whatever id was stored.
        prefs.edit().putString(PREFERENCE_UUID, uuid).apply();
    }

    public static String getUuid() {
        String uuid = getPrefs().getString(PREFERENCE_UUID, "");
        // Gives "" when no id was ever stored.
        return uuid == null ? "" : uuid;
    }

    public static String getKeySidName() {
        return keySidName;
    }

    public static void setKeySidName(String keySidName) {
        App.keySidName = keySidName;
    }

    public static String getKeySid() {
        return keySid;
    }

    public static void setKeySid(String keySid) {
        App.keySid = keySid;
    }

    public static void setSettings(Settings settings) {
        App.settings = settings;
    }

    public static void setAccount(Account account) {
        App.account = account;
    }

    /**
     * Channel id to its place in the favourites; null until the favourites were first loaded.
     */
    public static Map<Integer, Integer> getFavoriteChannels() {
        return favoriteChannels;
    }

    public static void setFavoriteChannels(FavoriteResponse response) {
        // A fresh map on every call, so channels dropped from the favourites vanish. A null list
        // gives an empty map, and a repeated cid keeps its last place.
        favoriteChannels = new HashMap<>();
        if (response.getFavorites() != null) {
            for (Favorite favorite : response.getFavorites()) {
                favoriteChannels.put(favorite.getCid(), favorite.getPlace());
            }
        }
    }

    public static Locale getCurrentLocale() {
        return instance.getResources().getConfiguration().locale;
    }

    /**
     * The surface mode chosen for a channel, kept in a file so that it outlives the process.
     */
    public static int getSizeChannel(int channelId) {
        Integer size = getSizeChannels().get(channelId);
        // A channel never set falls back to SURFACE_BEST_FIT.
        return size == null ? Constants.SURFACE_BEST_FIT : size;
    }

    public static void setSizeChannel(int channelId, int size) {
        // The map is updated before the write, so if writing fails (it is only logged), the choice
        // holds for this process but is lost on restart.
        getSizeChannels().put(channelId, size);
        try (Writer writer = new FileWriter(getSizeChannelsFile())) {
            // The field is safe to use directly because getSizeChannels on the line above has
            // loaded it. Gson writes the Integer keys as strings; setSizeChannel(5, 2) stores
            // {"5":2}, and the TypeToken reads "5" back as 5.
            getGsonParser().toJson(sizeChannels, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static Map<Integer, Integer> getSizeChannels() {
        if (sizeChannels == null) {
            try (Reader reader = new FileReader(getSizeChannelsFile())) {
                sizeChannels = getGsonParser().fromJson(reader, new TypeToken<HashMap<Integer, Integer>>() {}.getType());
            } catch (IOException e) {
                // A missing or unreadable file ends here with an empty map.
                sizeChannels = null;
            }
            // Gson returns null for an empty file, which also becomes an empty map.
            if (sizeChannels == null) {
                sizeChannels = new HashMap<>();
            }
        }
        return sizeChannels;
    }

    private static File getSizeChannelsFile() {
        // Lives in the files directory, not the cache directory, so clearCache keeps the saved
        // modes.
        return new File(instance.getFilesDir(), Constants.NAME_CACHE_FILE_SIZE_CHANNELS);
    }

    /**
     * Marks whether the content being opened needs the parental code.
     */
    public static void setProtected(boolean isProtected) {
        App.isProtected = isProtected;
    }

    /**
     * Forgets the stored parental code after the server refused it for protected content.
     */
    public static void clearProtected() {
        // When isProtected is false, a refusal leaves the stored code in place.
        if (isProtected) {
            forgetProtectedCode();
        }
    }

    /**
     * Forgets the stored parental code, so the next call that needs it asks for it again.
     */
    public static void forgetProtectedCode() {
        // apply writes asynchronously, but later reads through the same preferences already miss
        // the key.
        getPrefs().edit().remove(Constants.PREFERENCE_KEY_PROTECTED_CODE).apply();
    }

    /**
     * Deletes the cached guide and images, so that lists the server now filters differently are
     * fetched again.
     */
    public static void clearCache() {
        deleteContents(instance.getCacheDir());
    }

    private static void deleteContents(File dir) {
        // listFiles returns null when the path is not a readable directory, and then nothing is
        // deleted.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Subdirectories are emptied first because File.delete does not remove a
                    // non-empty directory. The cache directory itself is kept.
                    deleteContents(file);
                }
                file.delete();
            }
        }
    }

    public static Picasso getPicasso() {
        if (picasso == null) {
            // Built from a separate client from the one the API uses.
            OkHttpClient client = RequestHelper.getHttpClient(true);
            // Read without a default, so the host rewrite applies only when the property is set.
            String apiUrl = System.getProperty(PROPERTY_API_URL);
            if (apiUrl != null) {
                // Images then come from the machine the setting names, whatever host the code gives.
                HttpUrl base = HttpUrl.get(apiUrl);
                // Only scheme, host and port are swapped; path and query stay, so every image path
                // is fetched from the property's machine.
                client = client.newBuilder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .url(chain.request().url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build())
                        .build())).build();
            }
            // Built once, so the rewrite reflects the property as it was on the first call.
            picasso = new Picasso.Builder(instance)
                    .downloader(new OkHttp3Downloader(client))
                    .build();
        }
        return picasso;
    }

    /**
     * Columns of the TV grids: as many cards as the screen width holds, at least
     * Constants.NUMBER_OF_COLUMNS.
     */
    public static int getCountColumns() {
        DisplayMetrics metrics = instance.getResources().getDisplayMetrics();
        // For example, 1920 px at density 2.0 gives 960 dp; the integer division below then drops
        // any partial card.
        int widthDp = (int) (metrics.widthPixels / metrics.density);
        return Math.max(Constants.NUMBER_OF_COLUMNS, widthDp / Constants.CARD_WIDTH);
    }

    public RenderersFactory buildRenderersFactory(boolean preferExtensionDecoders) {
        // PREFER tries extension decoders before the platform ones, while OFF uses only the
        // built-in renderers.
        return new DefaultRenderersFactory(this)
                .setExtensionRendererMode(preferExtensionDecoders
                        ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                        : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
    }

    public DataSource.Factory buildDataSourceFactory() {
        // The default factory also serves local file, asset and content URIs, and sends HTTP
        // requests with a user agent built from the app name.
        return new DefaultDataSourceFactory(this,
                new DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(this, getString(R.string.app_name))));
    }

    public DownloadTracker getDownloadTracker() {
        // A new, stateless tracker on every call.
        return new DownloadTracker();
    }

    /**
     * The app downloads nothing, so no media has a download request.
     */
    public static class DownloadTracker {
        public DownloadRequest getDownloadRequest(Uri uri) {
            return null;
        }
    }
}
