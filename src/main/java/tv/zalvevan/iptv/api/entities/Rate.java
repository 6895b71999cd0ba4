package tv.zalvevan.iptv.api.entities;

import com.google.gson.annotations.SerializedName;

/**
 * One VOD rating category of "get_user_rates": id 1 to 5 (blood, violence, obscene, porn,
 * horror) and its action (show, hide or pass).
 */
public class Rate {
    @SerializedName("id")
    private Integer id;
    @SerializedName("action")
    private String action;

    public Integer getId() {
        return id;
    }

    public String getAction() {
        return action;
    }
}
