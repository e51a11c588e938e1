/*
 * SharedStorageManager and SharedPreferencesCache read and write the same stored values. Ints and
 * booleans written through one are read back through the other, and a removal through
 * SharedPreferencesCache makes the other return null.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import SharedStorage.SharedStorageManager;

/** CubeActivity writes the version keys with SharedStorageManager and reads them with SharedPreferencesCache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedPreferencesCacheTest {

    @Test
    public void bothStoresSeeEachOthersValues() {
        Application app = RuntimeEnvironment.getApplication();
        SharedStorageManager storage = new SharedStorageManager(app);

        storage.put("app_version_c", 282);
        storage.put("first_open", false);
        // The defaults, 1000 and true, differ from the stored values, so both asserts pass only if
        // the stored value is actually read.
        assertEquals(282, SharedPreferencesCache.getInt(app, "app_version_c", 1000));
        assertFalse(SharedPreferencesCache.getBoolean(app, "first_open", true));

        SharedPreferencesCache.putString(app, "OTPJS", "{\"consent\":1}");
        SharedPreferencesCache.putBoolean(app, "firstTimeTCF", false, true);
        assertEquals("{\"consent\":1}", storage.getString("OTPJS"));
        assertFalse(storage.getBoolean("firstTimeTCF"));

        SharedPreferencesCache.removeValue(app, "OTPJS");
        // Once removed through the cache, the key reads as null in the other store, not as an
        // empty string.
        assertNull(storage.getString("OTPJS"));
    }
}
