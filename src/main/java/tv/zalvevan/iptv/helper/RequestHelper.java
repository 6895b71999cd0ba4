/*
 * Builds the OkHttp client and the request parameter maps for the API calls. Most prepare methods
 * start from prepareBase, which puts the session name and value pair, and each adds its own fields
 * on top. A parental code goes in as protect_code only when non-empty, so an empty code sends an
 * unprotected request. All methods are static and keep no state besides the cache interceptor.
 */
package tv.zalvevan.iptv.helper;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.Constants;

public class RequestHelper {

    /**
     * Every request gets the versioned Accept header and "Connection: close", so connections are
     * not reused. Failed connections are not retried. With cache true, responses go to a disk
     * cache and the cache interceptor is added.
     */
    public static OkHttpClient getHttpClient(boolean cache) {
        // Builds a new client on each call; with cache true, each client gets its own Cache object
        // on the same directory.
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        Request original = chain.request();

                        // Request customization: add request headers
                        Request.Builder requestBuilder = original.newBuilder();

                        // addHeader appends, so a header already on the original request is kept
                        // alongside these.
                        requestBuilder.addHeader("Accept", "application/json;versions=1");
                        requestBuilder.addHeader("Connection", "close");

                        Request request = requestBuilder.build();
                        return chain.proceed(request);
                    })
                    .connectTimeout(Constants.TIMEOUT_CONNECT, TimeUnit.SECONDS)
                    .writeTimeout(Constants.TIMEOUT_WRITE, TimeUnit.SECONDS)
                    .readTimeout(Constants.TIMEOUT_READ, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false);
            // Responses go to an images folder in the app cache dir, capped at
            // Constants.CACHE_MAX_SIZE bytes.
            if (cache) {
                File cacheDirectory = new File(App.getInstance().getCacheDir(), "images");
                Cache diskCache = new Cache(cacheDirectory, Constants.CACHE_MAX_SIZE);

                builder.cache(diskCache);
                builder.addNetworkInterceptor(REWRITE_CACHE_CONTROL_INTERCEPTOR);
            }
            return builder.build();
        } catch (Exception e) {
            // Any exception while building is rethrown unchecked, so callers need no catch.
            throw new RuntimeException(e);
        }
    }

    public static HashMap<String, String> prepareBase() {
        HashMap<String, String> params = new HashMap<>();
        // Without a session key, relaunch the app from its entry activity
        if (TextUtils.isEmpty(App.getKeySidName())) {
            final PackageManager pm = App.getInstance().getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(App.getInstance().getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                App.getInstance().startActivity(intent);
            }
        }
        // The session key name from App is used as the parameter name itself, not a fixed field.
        params.put(App.getKeySidName(), App.getKeySid());
        return params;
    }

    public static HashMap<String, String> prepareLogin(String login, String pass) {
        // Login does not go through prepareBase, so it carries no session pair; it sends a fixed
        // client id, the device UUID and asks for all device and settings data.
        HashMap<String, String> params = new HashMap<>();
        params.put("softid", "android_v1");
        params.put("cli_serial", App.getUuid());
        params.put("device", "all");
        params.put("settings", "all");
        params.put("login", login);
        params.put("pass", pass);
        return params;
    }

    public static HashMap<String, String> prepareChannelList() {
        HashMap<String, String> params = prepareBase();

        // With a stored parental code the request also asks for all channels and sends the code;
        // without one only icon=1 is added.
        String code = App.getPrefs().getString(Constants.PREFERENCE_KEY_PROTECTED_CODE, "");

        params.put("icon", "1");

        if (!TextUtils.isEmpty(code)) {
            params.put("show", "all");
            params.put("protect_code", code);
        }

        return params;
    }

    public static HashMap<String, String> prepareEpg(String cid, String day) {
        HashMap<String, String> params = prepareBase();
        params.put("cid", cid);
        params.put("day", day);
        return params;
    }

    public static HashMap<String, String> prepareGetUrl(String id, String gmt, String code) {
        HashMap<String, String> params = prepareBase();
        params.put("cid", id);
        if (!TextUtils.isEmpty(gmt))
            params.put("gmt", gmt);
        if (!TextUtils.isEmpty(code))
            params.put("protect_code", code);
        return params;
    }

    public static HashMap<String, String> prepareEpgCurrent(List<String> listCids, Integer status) {
        HashMap<String, String> params = prepareBase();
        // Ids are joined with commas, e.g. ["1", "5"] gives cids=1,5; a null status becomes the
        // string null.
        params.put("cids", TextUtils.join(",", listCids));
        params.put("epg", String.valueOf(status));
        return params;
    }

    public static HashMap<String, String> prepareEpgNext(String cid, String dt) {
        HashMap<String, String> params = prepareBase();
        params.put("cid", cid);
        params.put("dt", dt);
        return params;
    }

    public static HashMap<String, String> prepareSaveSettings(String var, String val) {
        HashMap<String, String> params = prepareBase();
        params.put("var", var);
        params.put("val", val);
        return params;
    }

    public static HashMap<String, String> prepareGetSettings() {
        HashMap<String, String> params = prepareBase();
        params.put("var", "all");
        return params;
    }

    public static HashMap<String, String> prepareChangeParentCode(String old, String newCode, String confirm) {
        HashMap<String, String> params = prepareBase();
        params.put("var", "pcode");
        params.put("old_code", old);
        params.put("new_code", newCode);
        params.put("confirm_code", confirm);
        return params;
    }

    /**
     * query and genre are sent only when non-empty, while type, page and nums are always put, even
     * when null.
     */
    public static HashMap<String, String> prepareVod(String lang, String type, String page, String genre, String nums, String query) {
        HashMap<String, String> params = prepareBase();
        params.put("type", type);
        params.put("page", page);
        if (!TextUtils.isEmpty(query))
            params.put("query", query);
        if (!TextUtils.isEmpty(genre))
            params.put("genre", genre);
        params.put("nums", nums);
        return params;
    }

    public static HashMap<String, String> prepareVodInfo(String id, String code) {
        HashMap<String, String> params = prepareBase();
        params.put("id", id);
        if (!TextUtils.isEmpty(code))
            params.put("protect_code", code);
        return params;
    }

    public static HashMap<String, String> prepareGetVodUrl(String fileId, String code) {
        HashMap<String, String> params = prepareBase();
        params.put("fileid", fileId);
        if (!TextUtils.isEmpty(code))
            params.put("protect_code", code);
        return params;
    }

    public static HashMap<String, String> prepareAddVodFavorite(String id) {
        HashMap<String, String> params = prepareBase();
        params.put("id", id);
        return params;
    }

    public static HashMap<String, String> prepareDelVodFavorite(String id) {
        HashMap<String, String> params = prepareBase();
        params.put("id", id);
        return params;
    }

    public static HashMap<String, String> prepareSetFavorite(String place, String cid) {
        HashMap<String, String> params = prepareBase();
        params.put("cid", cid);
        params.put("place", place);
        return params;
    }

    public static HashMap<String, String> prepareVodGenres(String content) {
        HashMap<String, String> params = prepareBase();
        params.put("content", content);
        // The page size is fixed at 20.
        params.put("nums", String.valueOf(20));
        return params;
    }

    public static HashMap<String, String> prepareGetUserRates(String code) {
        HashMap<String, String> params = prepareBase();
        params.put("cmd", "get_user_rates");
        if (!TextUtils.isEmpty(code))
            params.put("protect_code", code);
        return params;
    }

    public static HashMap<String, String> prepareSetUserRates(String code, String param, String value) {
        HashMap<String, String> params = prepareBase();
        params.put("cmd", "set_user_rates");
        if (!TextUtils.isEmpty(code))
            params.put("protect_code", code);
        // The caller's param name is put last, so a param named cmd or protect_code replaces the
        // value set above.
        params.put(param, value);
        return params;
    }

    public static HashMap<String, String> prepareGetLangs() {
        HashMap<String, String> params = prepareBase();
        params.put("info", "langs");
        params.put("icon", "1");
        return params;
    }

    /**
     * Network interceptor that replaces the Cache-Control header of each network response with a
     * fixed public value whose max-stale comes from Constants.CACHE_MAX_STALE, so the disk cache
     * sees this header instead of the server's.
     */
    private static final Interceptor REWRITE_CACHE_CONTROL_INTERCEPTOR = (chain) -> chain.proceed(chain.request())
            .newBuilder()
            .header("Cache-Control", "public, only-if-cached, max-stale=" + Constants.CACHE_MAX_STALE)
            .build();
}
