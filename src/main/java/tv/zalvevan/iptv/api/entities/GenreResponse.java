/*
 * Reply to vod_genres: the base fields plus a list of Genre items under genres.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GenreResponse extends BaseResponse {
    @SerializedName("genres")
    private List<Genre> genres;

    public List<Genre> getGenres() {
        return genres;
    }
}
