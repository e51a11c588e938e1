/*
 * An immutable record for one media-center video: display strings plus image and video URLs, fixed
 * when it is built. getVideoId is the only derived value and takes the last path segment of the
 * video URL.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

public class MediaCenterItem {

    private final String title;
    private final String category;
    private final String duration;
    private final String imageURL;
    private final String videoURL;
    private final String publishDate;

    /**
     * Parameter order differs from field order: category comes first, then title, so callers must
     * pass them in that order.
     */
    public MediaCenterItem(String category,String title, String duration, String imageURL, String videoURL, String publishDate) {
        this.title = title;
        this.category = category;
        this.duration = duration;
        this.imageURL = imageURL;
        this.videoURL = videoURL;
        this.publishDate = publishDate;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public String getDuration() {
        return duration;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public String getPublishDate() {
        return publishDate;
    }

    /**
     * Takes everything after the last "/". For example, ".../videos/abc123" gives "abc123". A URL
     * with no slash is returned whole (-1 + 1 = 0), and a trailing slash gives "".
     */
    public String getVideoId(){
        if (this.videoURL != null){
            return this.videoURL.substring( this.videoURL.lastIndexOf("/")+1);
        }
        return null;
    }
}
