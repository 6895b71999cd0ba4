package tv.zalvevan.iptv.api.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the series list: the videos sharing a number, under one title. Built by the
 * adapter, not read from JSON.
 */
public class Series {
    private String num;
    private String title;
    private List<Video> videos = new ArrayList<>();

    public Series(String num, String title) {
        this.num = num;
        this.title = title;
    }

    public String getNum() {
        return num;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The list itself, so callers add to it.
     */
    public List<Video> getVideos() {
        return videos;
    }
}
