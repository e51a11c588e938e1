/*
 * Holds two parallel lists in which index i of both describes one push category. registerAllCategs
 * walks them together and sends one add request per category through ApiCommunicator. Each request
 * carries the user's login when a user is logged in. actions must be at least as long as names, or
 * the loop fails on a missing index.
 */
package android.russmedia.com.newsportalapps_v3.caching;

import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject;
import android.russmedia.com.newsportalapps_v3.intelligence.ApiCommunicator;

import java.util.ArrayList;

/**
 * The push categories of the app config (name and action of each option of the settings page)
 * and their registration for this device.
 */
public class RMPushConfig {
    private final RMActivity activity;
    private final ArrayList<String> names;
    private final ArrayList<String> actions;

    public RMPushConfig(RMActivity activity, ArrayList<String> names, ArrayList<String> actions) {
        this.activity = activity;
        this.names = names;
        this.actions = actions;
    }

    /**
     * Subscribes the device's push token to every category (done once the server knows no states
     * for it). Nothing is sent without a stored token.
     */
    public void registerAllCategs() {
        // The "" default and the null check both mean no token was ever stored. A device still
        // waiting for its token sends nothing and has to call again later.
        String token = SharedPreferencesCache.getString(activity, "pushtoken", "");
        if (token == null || token.equals("")) {
            return;
        }
        // Read once before the loop, so every request in one run carries the same login or none.
        UserObject user = User.getUserData(activity);
        for (int i = 0; i < names.size(); i++) {
            if (user != null) {
                ApiCommunicator.pushnotification_add(activity, names.get(i), actions.get(i), token, user.user_login);
            } else {
                ApiCommunicator.pushnotification_add(activity, names.get(i), actions.get(i), token);
            }
        }
    }
}
