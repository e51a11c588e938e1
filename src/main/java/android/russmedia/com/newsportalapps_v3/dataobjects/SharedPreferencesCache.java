/*
 * Every method fetches the named SharedPreferences file from the given context and reads or writes
 * a single key, so this class holds no state of its own. Reads return the supplied default when
 * the key is missing. Writes, except the commitNow form of putBoolean, are queued with apply;
 * their values are visible to later reads in this process at once.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's key/value store. It is the same private file ("SharedPreferencesCache")
 * that SharedStorage.SharedStorageManager wraps, so a value written through one is read by the other.
 */
public class SharedPreferencesCache {

    /**
     * Renaming this points every read and write at a different file, and values saved under the
     * old name are then no longer read.
     */
    private static final String BUCKET_NAME = "SharedPreferencesCache";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(BUCKET_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        putBoolean(context, key, value, false);
    }

    /**
     * With commitNow the value is written to disk before this returns (used right before the app
     * restarts or a screen closes); otherwise it is written in the background.
     */
    public static void putBoolean(Context context, String key, boolean value, boolean commitNow) {
        SharedPreferences.Editor editor = prefs(context).edit().putBoolean(key, value);
        if (commitNow) {
            // commit blocks until the write finishes and returns whether it succeeded; that result
            // is ignored here.
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Later reads of the key get their default again.
     */
    public static void removeValue(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
