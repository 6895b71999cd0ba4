/*
 * Reply to channel_list: the base fields plus the groups, each holding its channels.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChannelListResponse extends BaseResponse {
    @SerializedName("groups")
    private List<Group> groups;

    public List<Group> getGroups() {
        return groups;
    }
}
