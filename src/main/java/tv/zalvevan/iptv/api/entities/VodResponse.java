/*
 * Holds one page of catalogue items. Gson fills type, page, total, count and the rows list from
 * the JSON keys of the same names, alongside the fields BaseResponse declares. Each number is a
 * nullable Integer.
 */
package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VodResponse extends BaseResponse {
    @SerializedName("type")
    private String type;
    @SerializedName("page")
    private Integer page;
    @SerializedName("total")
    private Integer total;
    @SerializedName("count")
    private Integer count;
    @SerializedName("rows")
    private List<Vod> rows;

    public String getType() {
        return type;
    }

    public Integer getTotal() {
        return total;
    }

    public Integer getCount() {
        return count;
    }

    public Integer getPage() {
        return page;
    }

    public List<Vod> getRows() {
        return rows;
    }
}
