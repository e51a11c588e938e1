/*
 * Stores the extensions object as its string form, so later changes to the JSONObject do not reach
 * it. A null argument throws NullPointerException.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import org.json.JSONObject;

/**
 * Extras of a teaser in the redesigned teaser layout (the element's "extensions" object), kept as
 * JSON text.
 */
public class AufmacherExtensions {
    private final String json;

    public AufmacherExtensions(JSONObject extensions) {
        this.json = extensions.toString();
    }

    public String getJson() {
        return json;
    }
}
