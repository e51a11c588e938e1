/*
 * Holds the summary fields of one article, set once in the constructor and read through getters;
 * there are no setters. Implementing Serializable lets Java serialization write it out.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import java.io.Serializable;

public class AddArticleDetail implements Serializable {
    private Integer id;
    private Integer commentCount;
    private String title;
    private String imageUrl;
    private String category;
    private String provider;
    private Boolean premium;

    /**
     * Every field is a wrapper type and is stored unchecked, so any getter can return null.
     */
    public AddArticleDetail(Integer id, Integer commentCount, String title, String imageUrl, String category, String provider, Boolean premium) {
        this.id = id;
        this.commentCount = commentCount;
        this.title = title;
        this.imageUrl = imageUrl;
        this.category = category;
        this.provider = provider;
        this.premium = premium;
    }

    public Integer getId() {
        return id;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getProvider() {
        return provider;
    }

    public Boolean getPremium() {
        return premium;
    }
}
