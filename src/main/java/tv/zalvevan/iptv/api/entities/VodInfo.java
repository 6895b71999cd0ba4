/*
 * Extends the catalogue item with the detail fields returned for a single film: production data,
 * content ratings, lists of Video, Image and Genre entries, and a favorite flag. All the fields
 * declared here are filled only by Gson from their SerializedName keys. Parceling is inherited
 * unchanged from Vod.
 */
package tv.zalvevan.iptv.api.entities;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VodInfo extends Vod {
    @SerializedName("category")
    private String category;
    @SerializedName("id_mb")
    private String idMb;
    @SerializedName("id_kp")
    private String idKp;
    /**
     * viewed and length are boxed Integers, so they stay null when the key is absent. Unboxing a
     * null into an int would throw.
     */
    @SerializedName("viewed")
    private Integer viewed;
    /**
     * The JSON key is "lenght" while the field and getter use length. The annotation, not the
     * field name, decides which key Gson reads.
     */
    @SerializedName("lenght")
    private Integer length;
    @SerializedName("scenario")
    private String scenario;
    @SerializedName("actors")
    private String actors;
    @SerializedName("studio")
    private String studio;
    @SerializedName("holder")
    private String holder;
    @SerializedName("awards")
    private String awards;
    @SerializedName("budget")
    private String budget;
    @SerializedName("rate_blood")
    private String rateBlood;
    @SerializedName("rate_violence")
    private String rateViolence;
    @SerializedName("rate_obsence")
    private String rateObsence;
    @SerializedName("rate_porn")
    private String ratePorn;
    @SerializedName("rate_horror")
    private String rateHorror;
    @SerializedName("videos")
    private List<Video> videos;
    @SerializedName("images")
    private List<Image> images;
    @SerializedName("genres")
    private List<Genre> genres;
    /**
     * favorite is returned as is and can be null. Vod's getPassProtect, by contrast, replaces null
     * with false.
     */
    @SerializedName("favorite")
    private Boolean favorite;

    /**
     * Restores only what Vod writes. Every field declared in this class keeps its default, null,
     * after unparceling.
     */
    protected VodInfo(Parcel in) {
        super(in);
    }

    public String getCategory() {
        return category;
    }

    public String getIdMb() {
        return idMb;
    }

    public String getIdKp() {
        return idKp;
    }

    public Integer getViewed() {
        return viewed;
    }

    public Integer getLength() {
        return length;
    }

    public String getScenario() {
        return scenario;
    }

    public String getActors() {
        return actors;
    }

    public String getStudio() {
        return studio;
    }

    public String getHolder() {
        return holder;
    }

    public String getAwards() {
        return awards;
    }

    public String getBudget() {
        return budget;
    }

    public String getRateBlood() {
        return rateBlood;
    }

    public String getRateViolence() {
        return rateViolence;
    }

    public String getRateObsence() {
        return rateObsence;
    }

    public String getRatePorn() {
        return ratePorn;
    }

    public String getRateHorror() {
        return rateHorror;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public List<Image> getImages() {
        return images;
    }

    public List<Genre> getGenres() {
        return genres;
    }

    public Boolean getFavorite() {
        return favorite;
    }
}
