/*
 * Carries no JSON annotations and is filled through its constructor, with each of the three int
 * values for id, title and icon replaceable by its setter; the getters drop the res prefix of the
 * field names.
 */
package tv.zalvevan.iptv.api.entities;

public class DefaultItem {
    private int resId;
    private int resTitle;
    private int resIcon;

    public DefaultItem(int resId, int resTitle, int resIcon) {
        this.resId = resId;
        this.resTitle = resTitle;
        this.resIcon = resIcon;
    }

    public int getId() {
        return resId;
    }

    public void setId(int resId) {
        this.resId = resId;
    }

    public int getTitle() {
        return resTitle;
    }

    public void setTitle(int resTitle) {
        this.resTitle = resTitle;
    }

    public int getIcon() {
        return resIcon;
    }

    public void setIcon(int resIcon) {
        this.resIcon = resIcon;
    }
}
