package tv.zalvevan.iptv.api.entities;

/**
 * One label and value row of the film details; built by the screen, not read from JSON.
 */
public class Info {
    private String key;
    private String value;

    public Info(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
