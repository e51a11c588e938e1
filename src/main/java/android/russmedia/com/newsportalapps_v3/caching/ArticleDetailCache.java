/*
 * Wraps a HashMap from article id to serialized article text. put replaces any earlier text for
 * the same id, and get returns null for an id never stored.
 */
package android.russmedia.com.newsportalapps_v3.caching;

import java.util.HashMap;

/**
 * Articles that came complete with a list, serialized (Utils.serialize of an ArticleDetail), by
 * article id, so opening one needs no second download.
 */
public class ArticleDetailCache {
    private final HashMap<String, String> articles = new HashMap<>();

    public String get(String articleId) {
        return articles.get(articleId);
    }

    public void put(String articleId, String serializedArticle) {
        articles.put(articleId, serializedArticle);
    }
}
