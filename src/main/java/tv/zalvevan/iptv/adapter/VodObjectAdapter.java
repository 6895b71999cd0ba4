/*
 * Leanback array adapter that also carries a genre and a page counter. getPage returns the current
 * page and then increments it, starting at 2, so successive calls give 2, 3, 4.
 */
package tv.zalvevan.iptv.adapter;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;

public class VodObjectAdapter extends ArrayObjectAdapter {

    private int page = 2;
    private String genre = "";

    public VodObjectAdapter(Presenter presenter) {
        super(presenter);
    }

    public int getPage() {
        return page++;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }
}
