/*
 * Pair of a numeric id and a name read by Gson from "id" and "name"; a missing key leaves its
 * field null.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Region block of Geo.
 */
public class Region {
    @SerializedName("id")
    private Long id;
    @SerializedName("name")
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
