/*
 * Immutable list element for one ad slot. getListType reports List_Type_Ad, so code holding a
 * plain ListObject can tell it apart, and get_type then chooses between the web view and AppNexus
 * constants.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import org.json.JSONObject;

/**
 * An ad slot of a list or gallery. type 2 is a web view ad, 3 an AppNexus banner; title is the
 * slot's name in the ad table, alias the ad id sent to the ad server.
 */
public class ListAd extends ListObject {
    /**
     * These are compared against get_type. The constructor does not check its type argument, so
     * other values are stored as they are.
     */
    public static final int AD_TYPE_WEBVIEW = 2;
    public static final int AD_TYPE_APPNEXUS = 3;

    private final int type;
    private final String title;
    private final String alias;
    private final String url;
    /**
     * Kept by reference, so later changes to the passed JSONObject show through get_config.
     */
    private final JSONObject config;

    public ListAd(int type, String title, String alias, String url, JSONObject config) {
        this.type = type;
        this.title = title;
        this.alias = alias;
        this.url = url;
        this.config = config;
    }

    public int get_type() {
        return type;
    }

    public String get_title() {
        return title;
    }

    public String get_alias() {
        return alias;
    }

    /**
     * The ad server address a web view ad loads (before Advertisement.get_webview_url adds its
     * parameters), or null.
     */
    public String get_url() {
        return url;
    }

    /**
     * The element's "config" object.
     */
    public JSONObject get_config() {
        return config;
    }

    @Override
    public int getListType() {
        return List_Type_Ad;
    }
}
