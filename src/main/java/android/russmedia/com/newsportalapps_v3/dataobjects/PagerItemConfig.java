/*
 * Immutable description of one configured page: its name, type, title, data address, raw config
 * object and alternative address patterns, all fixed at construction.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import java.util.List;

import org.json.JSONObject;

/**
 * One page of the app config: a cube page (swipeable) or another page (e.g. the settings page).
 */
public class PagerItemConfig {
    private final String name;
    private final String type;
    private final String title;
    private final String dataUrl;
    private final JSONObject config;
    /**
     * Stored by reference, so a caller that later changes the passed list changes what getPatterns
     * returns.
     */
    private final List<String> patterns;

    /**
     * No argument is checked, so the non-null promise of getPatterns depends on callers passing a
     * list.
     */
    public PagerItemConfig(String name, String type, String title, String dataUrl, JSONObject config, List<String> patterns) {
        this.name = name;
        this.type = type;
        this.title = title;
        this.dataUrl = dataUrl;
        this.config = config;
        this.patterns = patterns;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    /**
     * The page's "config" object, or null.
     */
    public JSONObject getConfig() {
        return config;
    }

    /**
     * Other addresses that stand for this page (never null).
     */
    public List<String> getPatterns() {
        return patterns;
    }
}
