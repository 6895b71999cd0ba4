/*
 * Groups the settings blocks found in both login and settings replies: timezone, stream standard,
 * HTTP caching, stream server, bitrate and timeshift. Most blocks share the value, list and scope
 * shape, but the value type varies, a string in some and an Integer in Timeshift and Timezone.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

public class Settings {
    @SerializedName("timezone")
    private Timezone timezone;
    @SerializedName("stream_standard")
    private StreamStandard streamStandard;
    @SerializedName("http_caching")
    private HttpCaching httpCaching;
    @SerializedName("stream_server")
    private StreamServer streamServer;
    @SerializedName("bitrate")
    private Bitrate bitrate;
    @SerializedName("timeshift")
    private Timeshift timeshift;

    public Timeshift getTimeshift() {
        return timeshift;
    }

    public Timezone getTimezone() {
        return timezone;
    }

    public HttpCaching getHttpCaching() {
        return httpCaching;
    }

    public StreamServer getStreamServer() {
        return streamServer;
    }

    public Bitrate getBitrate() {
        return bitrate;
    }

    public StreamStandard getStreamStandard() {
        return streamStandard;
    }
}
