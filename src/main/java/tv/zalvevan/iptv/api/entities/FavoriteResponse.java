/*
 * Reply to favorites: the base fields plus the list of Favorite slots under the favorites key.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FavoriteResponse extends BaseResponse {
    @SerializedName("favorites")
    private List<Favorite> list;

    public List<Favorite> getFavorites() {
        return list;
    }
}
