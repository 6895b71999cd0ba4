/*
 * Holds one playable video entry as Gson reads it from JSON. Each field is filled by reflection
 * from the key in its SerializedName annotation. Only getters exist, so the object stays as
 * parsed. Every value, including size, width and height, is kept as a String, so callers parse
 * numbers themselves. A key missing from the JSON leaves its field null.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

public class Video {
    @SerializedName("id")
    private String id;
    @SerializedName("id_content")
    private String idContent;
    @SerializedName("num")
    private String num;
    @SerializedName("title")
    private String title;
    @SerializedName("format")
    private String format;
    @SerializedName("url")
    private String url;
    @SerializedName("size")
    private String size;
    /**
     * The JSON key is spelled "lenght" here. Renaming the key in the annotation would stop Gson
     * from filling this field.
     */
    @SerializedName("lenght")
    private String lenght;
    @SerializedName("width")
    private String width;
    @SerializedName("height")
    private String height;
    /**
     * There are three fixed track slots, each a codec and lang pair. A slot the JSON does not
     * supply stays null in both fields.
     */
    @SerializedName("track1_codec")
    private String track1Codec;
    @SerializedName("track1_lang")
    private String track1Lang;
    @SerializedName("track2_codec")
    private String track2Codec;
    @SerializedName("track2_lang")
    private String track2Lang;
    @SerializedName("track3_codec")
    private String track3Codec;
    @SerializedName("track3_lang")
    private String track3Lang;

    public Video() {}

    public String getId() {
        return id;
    }

    public String getIdContent() {
        return idContent;
    }

    public String getNum() {
        return num;
    }

    public String getTitle() {
        return title;
    }

    public String getFormat() {
        return format;
    }

    public String getUrl() {
        return url;
    }

    public String getSize() {
        return size;
    }

    public String getLenght() {
        return lenght;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getTrack1Codec() {
        return track1Codec;
    }

    public String getTrack1Lang() {
        return track1Lang;
    }

    public String getTrack2Codec() {
        return track2Codec;
    }

    public String getTrack2Lang() {
        return track2Lang;
    }

    public String getTrack3Codec() {
        return track3Codec;
    }

    public String getTrack3Lang() {
        return track3Lang;
    }
}
