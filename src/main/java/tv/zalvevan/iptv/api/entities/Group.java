/*
 * A channel group from the channel list, decoded with its id, name, color, icon and channels. The
 * two-argument constructor instead builds a group by hand whose channel list is pre-sized with
 * empty slots, so callers can place channels by index.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.zalvevan.iptv.Constants;

public class Group {
    @SerializedName("id")
    private long id;
    @SerializedName("name")
    private String name;
    @SerializedName("color")
    private String color;
    @SerializedName("channels")
    private List<Channel> channels;
    @SerializedName("big_icon")
    private String icon;

    /**
     * The Long id is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public Group(Long id, String name) {
        this.id = id;
        this.name = name;
        // Pre-fills FAVORITE_COUNT (1024) null slots, so the list starts at size 1024 and
        // set(index, channel) works for indexes 0 to 1023 without growing it.
        Channel[] channelStubArray = new Channel[Constants.FAVORITE_COUNT];
        // A mutable ArrayList copy is needed because the fixed-size list from Arrays.asList would
        // reject later add and remove calls.
        channels = new ArrayList<>();
        channels.addAll(Arrays.asList(channelStubArray));
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    public String getIcon() {
        return icon;
    }
}
