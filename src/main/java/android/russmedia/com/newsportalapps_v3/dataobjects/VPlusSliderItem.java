/*
 * Immutable value for one slider card: title, link, image path, category, brand and comment count,
 * all set in the constructor.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

/**
 * A premium article of the V+ slider. imageUrl is a path on the portal's web host; branding is
 * "vn", "neue" or "vol".
 */
public class VPlusSliderItem {
    private final String title;
    private final String url;
    /**
     * A path, not a full address, so it has to be joined with the host before the image is loaded.
     */
    private final String imageUrl;
    private final String category;
    private final String branding;
    /**
     * A primitive, so it is never null; the caller decides what value stands for a missing count.
     */
    private final int commentCount;

    public VPlusSliderItem(String title, String url, String imageUrl, String category, String branding, int commentCount) {
        this.title = title;
        this.url = url;
        this.imageUrl = imageUrl;
        this.category = category;
        this.branding = branding;
        this.commentCount = commentCount;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getBranding() {
        return branding;
    }

    public int getCommentCount() {
        return commentCount;
    }
}
