/*
 * Declares the HTTP API as a Retrofit interface: each method sends a form-encoded POST to a path
 * relative to the Retrofit base URL and returns an RxJava Single that emits the decoded body or an
 * error. Every parameter travels in the caller's map, so the interface keeps no state and needs no
 * call order. With the RxJava adapter, nothing is sent until the Single is subscribed.
 */
package tv.zalvevan.iptv.api;

import io.reactivex.Single;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import tv.zalvevan.iptv.api.entities.BaseResponse;
import tv.zalvevan.iptv.api.entities.ChannelListResponse;
import tv.zalvevan.iptv.api.entities.FavoriteResponse;
import tv.zalvevan.iptv.api.entities.GenreResponse;
import tv.zalvevan.iptv.api.entities.LoginResponse;
import tv.zalvevan.iptv.api.entities.SettingsResponse;
import tv.zalvevan.iptv.api.entities.UrlResponse;
import tv.zalvevan.iptv.api.entities.UserRatesResponse;
import tv.zalvevan.iptv.api.entities.VodInfoResponse;
import tv.zalvevan.iptv.api.entities.VodResponse;

public interface AppRequest {
    /**
     * Each map entry becomes one URL-encoded form field, and the reply JSON decodes into
     * LoginResponse.
     */
    @FormUrlEncoded
    @POST("login")
    Single<LoginResponse> login(@FieldMap() Map<String, String> options);

    /**
     * Returns the raw ResponseBody rather than a decoded entity, so the caller reads and parses
     * the EPG payload itself and must close the body.
     */
    @FormUrlEncoded
    @POST("epg")
    Single<ResponseBody> getEpg(@FieldMap() Map<String, String> options);

    @FormUrlEncoded
    @POST("settings")
    Single<SettingsResponse> getSettings(@FieldMap() Map<String, String> options);

    @FormUrlEncoded
    @POST("settings_set")
    Single<BaseResponse> saveSettings(@FieldMap() Map<String, String> options);

    @FormUrlEncoded
    @POST("get_url")
    Single<UrlResponse> getUrl(@FieldMap() Map<String, String> options);

    @FormUrlEncoded
    @POST("channel_list")
    Single<ChannelListResponse> getChannels(@FieldMap() Map<String, String> options);

    @FormUrlEncoded
    @POST("favorites_set")
    Single<BaseResponse> setFavorite(@FieldMap() Map<String, String> options);

    @FormUrlEncoded
    @POST("favorites")
    Single<FavoriteResponse> getFavorites(@FieldMap() Map<String, String> options);

    @FormUrlEncoded
    @POST("vod_genres")
    Single<GenreResponse> getVodGenres(@FieldMap() Map<String, String> options);

    @FormUrlEncoded
    @POST("vod_list")
    Single<VodResponse> getVod(@FieldMap() Map<String, String> options);

    @FormUrlEncoded
    @POST("vod_info")
    Single<VodInfoResponse> getVodInfo(@FieldMap() Map<String, String> options);

    @FormUrlEncoded
    @POST("vod_favadd")
    Single<BaseResponse> addVodFavorite(@FieldMap() Map<String, String> options);

    @FormUrlEncoded
    @POST("vod_favsub")
    Single<BaseResponse> delVodFavorite(@FieldMap() Map<String, String> options);

    @FormUrlEncoded
    @POST("vod_favlist")
    Single<VodResponse> getVodFavlist(@FieldMap() Map<String, String> options);

    @FormUrlEncoded
    @POST("vod_geturl")
    Single<UrlResponse> getVodUrl(@FieldMap() Map<String, String> options);

    /**
     * Shares the vod_manage path with setUserRates; the two differ only in the fields the caller
     * puts in the map and in how the reply is decoded, here as a list of rates.
     */
    @FormUrlEncoded
    @POST("vod_manage")
    Single<UserRatesResponse> getUserRates(@FieldMap() Map<String, String> options);

    /**
     * Same endpoint as getUserRates, decoded as a BaseResponse, so only server time, message count
     * and error are read.
     */
    @FormUrlEncoded
    @POST("vod_manage")
    Single<BaseResponse> setUserRates(@FieldMap() Map<String, String> options);
}
