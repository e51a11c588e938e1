package android.russmedia.com.newsportalapps_v3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.russmedia.com.newsportalapps_v3.AppHost;
import android.russmedia.com.newsportalapps_v3.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import SharedStorage.SharedStorageManager;

/** The OneTrust consent banner: accept all keeps the consent script for the web views and closes. */
@RunWith(RobolectricTestRunner.class)
public class OneTrustMainActivityTest {

    @Before
    public void setUp() {
        AppHost.startServer();
    }

    @Test
    public void acceptAllStoresTheConsentScriptAndCloses() {
        OneTrustMainActivity banner = Robolectric.buildActivity(OneTrustMainActivity.class).setup().get();
        SharedStorageManager storage = new SharedStorageManager(RuntimeEnvironment.getApplication());
        assertNull(storage.getString("OTPJS"));

        banner.findViewById(R.id.btn_accept_cookies).performClick();

        assertTrue(storage.getString("OTPJS").contains("OTConsent"));
        assertTrue(banner.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(banner).getResultCode());
    }
}
