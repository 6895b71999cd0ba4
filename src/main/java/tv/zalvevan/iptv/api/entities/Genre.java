/*
 * Pair of a string id and a name, filled by Gson from the keys "id" and "name" or built through
 * the constructor.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

public class Genre {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;

    public Genre(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
