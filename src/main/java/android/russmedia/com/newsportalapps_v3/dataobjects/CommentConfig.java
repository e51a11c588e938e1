/*
 * Reads both values once in the constructor. The url may be null, and comments count as on only
 * when "enabled" comes back as true.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.russmedia.com.newsportalapps_v3.helper.JsonParser;

import org.json.JSONObject;

/**
 * The article comments ("config" > "comments"): whether they are on and the address of an
 * article's comments ("%s" = article id). Without the section comments are off.
 */
public class CommentConfig {
    private final boolean enabled;
    private final String url;

    public CommentConfig(JSONObject comments) {
        Boolean on = JsonParser.getBoolean(comments, "enabled");
        // The null check guards the unboxing, so a value JsonParser could not read gives false
        // instead of an exception.
        this.enabled = on != null && on;
        this.url = JsonParser.getString(comments, "url");
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getUrl() {
        return url;
    }
}
