/*
 * Archive and vod values as boxed Integers; the getters return them unconverted, so null means the
 * key was absent.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

public class Services {
    @SerializedName("archive")
    private Integer archive;
    @SerializedName("vod")
    private Integer vod;

    public Integer getVOD() {
        return vod;
    }

    public Integer getArchive() {
        return archive;
    }
}
