/*
 * A lazily created, process-wide holder for one JSONArray. getInstance is synchronized so that
 * concurrent first calls get the same instance, but the array itself is stored and returned by
 * reference.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import org.json.JSONArray;

/**
 * The girls galleries last loaded ({id, title, thumbnail} each), kept in memory for the girls
 * screen and the widget.
 */
public class Girls {

    private static Girls instance;

    /**
     * Null until set_data is first called.
     */
    private JSONArray data;

    public static synchronized Girls getInstance() {
        if (instance == null)
            instance = new Girls();
        return instance;
    }

    public JSONArray get_data() {
        return data;
    }

    public void set_data(JSONArray data) {
        this.data = data;
    }
}
