/*
 * Copies the string entries of the "users" array into a list at construction. isUserAllowed is an
 * exact, case-sensitive match against that list.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.russmedia.com.newsportalapps_v3.helper.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Who may open the debug console ("config" > "console" > "users": user nice names).
 */
public class ConsoleConfig {
    private final ArrayList<String> users = new ArrayList<>();

    public ConsoleConfig(JSONObject console) {
        JSONArray list = JsonParser.getJSONArray(console, "users");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                String user = list.optString(i, null);
                if (user != null) {
                    users.add(user);
                }
            }
        }
    }

    /**
     * A null name is never allowed. With no users listed, nobody is.
     */
    public boolean isUserAllowed(String userNiceName) {
        return userNiceName != null && users.contains(userNiceName);
    }
}
