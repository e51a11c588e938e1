/*
 * Turns Pushwoosh push notifications on or off and handles what happens when a push is opened.
 * init opts in only if the resource flag allows push and the user's stored choice does. Opting in
 * registers asynchronously; on success the token is cached and registered with the backend, with
 * the user's login when one exists. doOnReceived reads the payload's navigateTo URL and opens
 * either an article or CubeActivity. The stored "user_enabled_push" value records the last choice.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.content.Context;
import android.content.Intent;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.ActivityArticleDetail;
import android.russmedia.com.newsportalapps_v3.activities.CubeActivity;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject;
import android.russmedia.com.newsportalapps_v3.intelligence.ApiCommunicator;
import android.util.Log;

import com.pushwoosh.Pushwoosh;

import java.util.Objects;

public class PushWoosh {
    private static String TAG = "Pushnotifications";

    public static boolean is_push_enabled(Context context) { return context.getResources().getBoolean(R.bool.enable_push); }
    public static boolean user_enabled_push(Context context) {
        // The very first call returns true whatever is stored and clears the marker; every later
        // call returns the stored choice, which defaults to true.
        if (SharedPreferencesCache.getBoolean(context, "first_register_push", true)) {
            SharedPreferencesCache.putBoolean(context, "first_register_push", false);
            return true;
        };

        return SharedPreferencesCache.getBoolean(context, "user_enabled_push", true);
    }

    public static void init(RMActivity activity) {
        // Because of short-circuiting, user_enabled_push is not called while the resource flag is
        // off, so the first-register marker stays untouched.
        if (is_push_enabled(activity) && user_enabled_push(activity))
            optInPushes(activity);
        else
            optOutPushes(activity);
    }

    public static void optInPushes(RMActivity activity) {
        Pushwoosh.getInstance().registerForPushNotifications(result -> {
            if (result.isSuccess()) {
                // requireNonNull throws if a successful result carries no data.
                String pushToken = Objects.requireNonNull(result.getData()).getToken();
                Log.i(TAG, "doOnRegistered(" + pushToken + ")");
                SharedPreferencesCache.putString(activity, "pushtoken", pushToken);
                UserObject userObj = User.getUserData(activity);

                // A logged-in user's login is sent with the token; otherwise only the token is
                // registered.
                if (userObj != null && userObj.user_login != null)
                    ApiCommunicator.pushnotification_register(activity, pushToken, userObj.user_login);
                else
                    ApiCommunicator.pushnotification_register(activity, pushToken);
            } else {
                result.getException().printStackTrace();
            }
        });

        // Stored at once, before the registration callback runs, and whether or not registration
        // later succeeds.
        SharedPreferencesCache.putBoolean(activity, "user_enabled_push", true);
    }

    public static void doOnReceived(String inApp, Context context) {
        Log.i(TAG, "doOnReceived(" + inApp + ")");
        String nav_to = JsonParser.getString(JsonParser.JSONObject(inApp), "navigateTo");
        if (nav_to != null) {
            // A result of 0 is taken as "no article id", and the URL goes to CubeActivity instead.
            int post_id = Utils.RMParseUrlInt(nav_to);

            if (post_id != 0) {
                Intent article_intent = new Intent(context, ActivityArticleDetail.class);
                article_intent.putExtra("id", Integer.toString(post_id));
                article_intent.putExtra("push", true);
                // NEW_TASK is required because the context may not be an Activity.
                article_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(article_intent);
            } else {
                Intent cube_intent = new Intent(context, CubeActivity.class);
                cube_intent.putExtra("pushUrl", nav_to);
                cube_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(cube_intent);
            }
        }
    }

    public static void optOutPushes(Context context) {
        Log.i(TAG, "optOutPushes()");
        Pushwoosh.getInstance().unregisterForPushNotifications(result -> {
            if (result.isSuccess()) {
                // Only a successful unregistration stores false; on failure the stored choice is
                // left unchanged.
                SharedPreferencesCache.putBoolean(context, "user_enabled_push", false);
            } else {
                result.getException().printStackTrace();
            }
        });
    }
}
