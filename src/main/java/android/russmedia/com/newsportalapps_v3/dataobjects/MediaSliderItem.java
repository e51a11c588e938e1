/*
 * Immutable value for one slider position: the picture address, its captions, whether taps are
 * enabled, and the gallery id plus the whole slider JSON needed to open the gallery there. Every
 * field is set once, in the constructor.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import org.json.JSONObject;

/**
 * One picture of a slider. An ad between the pictures has the pic_url "ad//" followed by the ad's
 * JSON. item is the whole slider JSON, which the gallery screen opens at this picture.
 */
public class MediaSliderItem {
    /**
     * This is either a picture address or the ad marker followed by JSON, so it cannot always be
     * loaded as an image.
     */
    private final String pic_url;
    private final String title;
    private final String copyright;
    private final String detail_desc;
    private final boolean enableOnClick;
    private final String gallery_id;
    /**
     * Holds the whole slider rather than this one picture, so the same slider data travels with
     * each of its items.
     */
    private final JSONObject item;

    public MediaSliderItem(String pic_url, String title, String copyright, String detail_desc,
                           boolean enableOnClick, String gallery_id, JSONObject item) {
        this.pic_url = pic_url;
        this.title = title;
        this.copyright = copyright;
        this.detail_desc = detail_desc;
        this.enableOnClick = enableOnClick;
        this.gallery_id = gallery_id;
        this.item = item;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getTitle() {
        return title;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getDetail_desc() {
        return detail_desc;
    }

    public boolean getEnableOnClick() {
        return enableOnClick;
    }

    public String getGallery_id() {
        return gallery_id;
    }

    public JSONObject getItem() {
        return item;
    }
}
