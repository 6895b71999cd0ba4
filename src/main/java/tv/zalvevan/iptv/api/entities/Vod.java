/*
 * Describes a catalogue item that Gson reads from JSON and that can be passed between Android
 * components as a Parcelable. Gson fills fields by reflection from their SerializedName keys. The
 * Parcel path goes through writeToParcel and the protected Parcel constructor instead, and both
 * must handle the same fields in the same order. passProtect is a nullable Boolean and crosses the
 * Parcel as a one-byte three-state code.
 */
package tv.zalvevan.iptv.api.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Vod implements Parcelable {
    @SerializedName("id")
    private String id;
    @SerializedName("dt_modify")
    private String dtMofidy;
    @SerializedName("dt_create")
    private String dtCreate;
    @SerializedName("name")
    private String name;
    @SerializedName("name_orig")
    private String nameOrig;
    @SerializedName("description")
    private String description;
    @SerializedName("poster")
    private String poster;
    @SerializedName("year")
    private String year;
    @SerializedName("rate_imdb")
    private String rateImdb;
    @SerializedName("rate_kinopoisk")
    private String rateKinopoisk;
    @SerializedName("rate_mpaa")
    private String rateMpaa;
    @SerializedName("country")
    private String country;
    @SerializedName("vis")
    private String vis;
    @SerializedName("video_data")
    private List<VideoData> videoData;
    @SerializedName("genre_str")
    private String genreStr;
    @SerializedName("pass_protect")
    private Boolean passProtect;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side only would shift every later value.
     */
    protected Vod(Parcel in) {
        id = in.readString();
        dtMofidy = in.readString();
        dtCreate = in.readString();
        name = in.readString();
        nameOrig = in.readString();
        description = in.readString();
        poster = in.readString();
        year = in.readString();
        rateImdb = in.readString();
        rateKinopoisk = in.readString();
        rateMpaa = in.readString();
        country = in.readString();
        vis = in.readString();
        genreStr = in.readString();
        // Decodes the three-state byte. A 0 gives null, a 1 gives true, and any other value gives
        // false. For example, a false written as 2 reads back as 2 == 1, which is false.
        byte tmpPassProtect = in.readByte();
        passProtect = tmpPassProtect == 0 ? null : tmpPassProtect == 1;
    }

    /**
     * Lets Android rebuild a Vod from a Parcel, or allocate an array of the given size, when the
     * object is unmarshalled.
     */
    public static final Creator<Vod> CREATOR = new Creator<Vod>() {
        @Override
        public Vod createFromParcel(Parcel in) {
            return new Vod(in);
        }

        @Override
        public Vod[] newArray(int size) {
            return new Vod[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getDtMofidy() {
        return dtMofidy;
    }

    public String getDtCreate() {
        return dtCreate;
    }

    public String getName() {
        return name;
    }

    public String getNameOrig() {
        return nameOrig;
    }

    public String getDescription() {
        return description;
    }

    public String getPoster() {
        return poster;
    }

    public String getYear() {
        return year;
    }

    public String getRateImdb() {
        return rateImdb;
    }

    public String getRateKinopoisk() {
        return rateKinopoisk;
    }

    public String getRateMpaa() {
        return rateMpaa;
    }

    public String getCountry() {
        return country;
    }

    public String getVis() {
        return vis;
    }

    public List<VideoData> getVideoData() {
        return videoData;
    }

    public String getGenreStr() {
        return genreStr;
    }

    /**
     * Replaces a null flag with false, so callers never get null even when the key was absent or
     * unparceled as 0.
     */
    public Boolean getPassProtect() {
        return passProtect == null ? false : passProtect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(dtMofidy);
        parcel.writeString(dtCreate);
        parcel.writeString(name);
        parcel.writeString(nameOrig);
        parcel.writeString(description);
        parcel.writeString(poster);
        parcel.writeString(year);
        parcel.writeString(rateImdb);
        parcel.writeString(rateKinopoisk);
        parcel.writeString(rateMpaa);
        parcel.writeString(country);
        parcel.writeString(vis);
        parcel.writeString(genreStr);
        // Encodes null as 0, true as 1 and false as 2. This keeps null distinct from false so the
        // constructor can restore all three states.
        parcel.writeByte((byte) (passProtect == null ? 0 : passProtect ? 1 : 2));
    }
}
