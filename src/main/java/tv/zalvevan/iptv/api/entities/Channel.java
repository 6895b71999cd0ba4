/*
 * A channel decoded from JSON and passed between Android components as a Parcelable. Flag fields
 * are boxed Integers that the is/has methods turn into booleans, true only for 1. The Parcel
 * constructor and writeToParcel must read and write the same fields in the same order, with each
 * nullable Integer preceded by a presence byte.
 */
package tv.zalvevan.iptv.api.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Channel implements Parcelable {
    @SerializedName(value = "id")
    private int id;
    @SerializedName(value = "name")
    private String name;
    @SerializedName(value = "stream_params")
    private List<StreamParam> streamParams;
    @SerializedName(value = "is_video")
    private Integer isVideo;
    @SerializedName(value = "have_archive")
    private Integer haveArchive;
    @SerializedName(value = "icon")
    private String icon;
    @SerializedName(value = "big_icon")
    private String bigIcon;
    @SerializedName(value = "epg_progname")
    private String epgProgname;
    @SerializedName(value = "epg_start")
    private long epgStart;
    @SerializedName(value = "epg_end")
    private long epgEnd;
    @SerializedName(value = "hide")
    private Integer hide;
    @SerializedName(value = "protected")
    private Integer isProtected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<StreamParam> getStreamParams() {
        return streamParams;
    }

    /**
     * Unboxes isVideo, so a channel whose JSON lacked is_video throws NullPointerException here,
     * while isVideo() returns false instead.
     */
    public int getIsVideo() {
        return isVideo;
    }

    /**
     * Unboxes haveArchive with the same null behaviour as getIsVideo; hasArchive() gives false for
     * null.
     */
    public int getHaveArchive() {
        return haveArchive;
    }

    public String getIcon() {
        return icon;
    }

    public String getEpgProgname() {
        return epgProgname;
    }

    public long getEpgStart() {
        return epgStart;
    }

    public long getEpgEnd() {
        return epgEnd;
    }

    /**
     * Null or any value other than 1 counts as false, e.g. hide 0 or 2 both give false.
     */
    public boolean isHide() {
        return hide != null && hide == 1;
    }

    public boolean isProtected() {
        return isProtected != null && isProtected == 1;
    }

    public boolean isVideo() {
        return isVideo != null && isVideo == 1;
    }

    public boolean hasArchive() {
        return haveArchive != null && haveArchive == 1;
    }

    public String getBigIcon() {
        return bigIcon;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any reordering in one must be
     * mirrored in the other, or later fields get misread.
     */
    protected Channel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        // Rebuilds the list written by writeList, using StreamParam's class loader to restore its
        // elements.
        streamParams = in.readArrayList(StreamParam.class.getClassLoader());
        // A 0 byte marks a null Integer, written with no value after it; otherwise the int
        // follows.
        if (in.readByte() == 0) {
            isVideo = null;
        } else {
            isVideo = in.readInt();
        }
        if (in.readByte() == 0) {
            haveArchive = null;
        } else {
            haveArchive = in.readInt();
        }
        icon = in.readString();
        bigIcon = in.readString();
        epgProgname = in.readString();
        epgStart = in.readLong();
        epgEnd = in.readLong();
        if (in.readByte() == 0) {
            hide = null;
        } else {
            hide = in.readInt();
        }
        if (in.readByte() == 0) {
            isProtected = null;
        } else {
            isProtected = in.readInt();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        // Parcel stores StreamParam elements through Serializable, which is why that class
        // implements it.
        dest.writeList(streamParams);
        // Presence byte then value, so null survives the round trip instead of turning into 0.
        if (isVideo == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(isVideo);
        }
        if (haveArchive == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(haveArchive);
        }
        dest.writeString(icon);
        dest.writeString(bigIcon);
        dest.writeString(epgProgname);
        dest.writeLong(epgStart);
        dest.writeLong(epgEnd);
        if (hide == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(hide);
        }
        if (isProtected == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(isProtected);
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors among the fields, so no special contents flag.
        return 0;
    }

    /**
     * Lets Android recreate Channels, and arrays of them, from a Parcel through the protected
     * constructor.
     */
    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };
}
