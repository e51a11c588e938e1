/*
 * Carries the media counts for an article, and a list of added articles, as public mutable fields
 * that callers read and write directly.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import java.util.List;

public class MediaObject {

    public int video_count = 0;
    public int gallery_count = 0;
    public int galleryimages_count = 0;
    public int comment_count = 0;
    public int article_count = 0;
    /**
     * Stored as passed, without copying, so the caller and this object share the same list, which
     * may be null.
     */
    public List<AddArticleDetail> addArticles = null;

    public MediaObject(int video_count, int gallery_count, int galleryimages_count,
                       int comment_count, int article_count, List<AddArticleDetail> addArticles) {
        this.video_count = video_count;
        this.gallery_count = gallery_count;
        this.galleryimages_count = galleryimages_count;
        this.comment_count = comment_count;
        this.article_count = article_count;
        this.addArticles = addArticles;
    }

}
