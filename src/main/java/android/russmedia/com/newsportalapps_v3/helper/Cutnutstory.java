/*
 * Pairs a cover URL with an ordered slide list; both are fixed at construction and returned as
 * given.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One story: the cover shown while its first video loads, and its slides in playing order.
 */
public class Cutnutstory implements Serializable {

    private final String coverUrl;
    /**
     * The list passed in is stored, not copied, so later changes made by the caller show through
     * getSlides.
     */
    private final ArrayList<Cutnutslide> slides;

    public Cutnutstory(String coverUrl, ArrayList<Cutnutslide> slides) {
        this.coverUrl = coverUrl;
        this.slides = slides;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public List<Cutnutslide> getSlides() {
        return slides;
    }
}
