/*
 * Wraps a disk-backed CacheManager that stores JSON objects as strings under string keys, with an
 * optional expiry time. isCacheValid separately checks whether a caller's own timestamp is still
 * inside a given number of minutes.
 */
package android.russmedia.com.newsportalapps_v3.caching;

import android.content.Context;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.iainconnor.objectcache.CacheManager;
import com.iainconnor.objectcache.DiskCache;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class JsonCache {
    CacheManager cacheManager;

    public JsonCache(Context context) {
        String path = context.getCacheDir().getPath();
        File cacheDir = new File(path + File.separator + "3.503");
        long freeSpace = cacheDir.getFreeSpace();
        Log.i("CacheFileSize: ", "Freesize is: " + Utils.formatFileSize(freeSpace));

        try {
            // The disk cache size limit is 10 * 1024 * 1024 = 10485760 bytes. If creation throws
            // IOException, cacheManager stays unset.
            DiskCache diskCache = new DiskCache(cacheDir, 282, 10 * 1024 * 1024);
            cacheManager = CacheManager.getInstance(diskCache);
        } catch (IOException e) {

        }
    }

    /**
     * Zero minutes means the entry never expires, and a zero timestamp means nothing was cached,
     * so it is invalid. For example, 5 minutes is 300000 ms, so an entry stored 300001 ms ago is
     * invalid, while one stored exactly 300000 ms ago is still valid.
     */
    public boolean isCacheValid(int cacheTime_minutes, long cacheTime_timestamp) {
        if (cacheTime_minutes == 0) {
            return true;
        }

        if (cacheTime_timestamp == 0) {
            return false;
        }

        long cacheTime_duration = TimeUnit.MINUTES.toMillis(cacheTime_minutes);
        long duration = Utils.getCurrentTimestamp() - cacheTime_timestamp;
        if (duration > cacheTime_duration) {
            return false;
        } else {
            return true;
        }
    }

    public void wipeCache() {
        try {
            cacheManager.clear();
        } catch (IOException e) {

        }
    }

    public JSONObject getJsonObject(String key) {
        Type type = new TypeToken<String>() {
        }.getType();
        // Entries are stored as strings by putJsonObject, so the value is read back as a String
        // and parsed again.
        String cachedString = (String) cacheManager.get(key, JSONObject.class, type);
        return JsonParser.JSONObject(cachedString);
    }

    public void putJsonObject(String key, JSONObject json, int minutesToCache) {
        try {
            // Zero minutes stores without expiry; otherwise the minutes become seconds, for
            // example 15 becomes 900.
            if (minutesToCache == 0) {
                cacheManager.put(key, json.toString());
            } else {
                cacheManager.put(key, json.toString(), minutesToCache * 60, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeObject(String key) {
        cacheManager.unset(key);
    }
}
