/*
 * Immutable row value of the most read or most commented box. The comment count is held as a
 * String rather than a number.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

/**
 * A row of the most read / most commented box; comments is null for most read rows.
 */
public class MostReadItem {
    private final String id;
    private final String title;
    private final String comments;

    public MostReadItem(String id, String title, String comments) {
        this.id = id;
        this.title = title;
        this.comments = comments;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getComments() {
        return comments;
    }
}
