/* Stand-in for ObjectCache (not served), a small working replacement: keeps objects as Gson JSON in a
 * DiskCache, each with an optional expiry. An expired entry reads as null unless it was put with
 * allowExpired. */
package com.iainconnor.objectcache;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Type;

public class CacheManager {
    private static final Gson GSON = new Gson();

    private final DiskCache diskCache;

    private CacheManager(DiskCache diskCache) {
        this.diskCache = diskCache;
    }

    public static CacheManager getInstance(DiskCache diskCache) {
        return new CacheManager(diskCache);
    }

    /** Reads the entry as type (or objectClass when type is null); null when absent or expired. */
    public Object get(String key, Class<?> objectClass, Type type) {
        try {
            String text = diskCache.read(key);
            if (text == null) return null;
            JsonObject entry = JsonParser.parseString(text).getAsJsonObject();
            long expiresAt = entry.get("expiresAt").getAsLong();
            if (expiresAt >= 0 && System.currentTimeMillis() > expiresAt && !entry.get("allowExpired").getAsBoolean())
                return null;
            return GSON.fromJson(entry.get("data"), type != null ? type : objectClass);
        } catch (Exception e) {
            Log.w("CacheManager", "cannot read " + key, e);
            return null;
        }
    }

    /** Keeps the object with no expiry. */
    public void put(String key, Object object) {
        put(key, object, -1, false);
    }

    /** Keeps the object for expirySeconds (negative: no expiry). */
    public void put(String key, Object object, int expirySeconds, boolean allowExpired) {
        JsonObject entry = new JsonObject();
        entry.addProperty("expiresAt", expirySeconds < 0 ? -1 : System.currentTimeMillis() + expirySeconds * 1000L);
        entry.addProperty("allowExpired", allowExpired);
        entry.add("data", GSON.toJsonTree(object));
        try {
            diskCache.write(key, GSON.toJson(entry));
        } catch (IOException e) {
            Log.w("CacheManager", "cannot write " + key, e);
        }
    }

    public void unset(String key) {
        diskCache.remove(key);
    }

    public void clear() throws IOException {
        diskCache.clear();
    }
}
