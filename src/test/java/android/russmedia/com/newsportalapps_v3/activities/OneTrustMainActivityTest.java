/*
 * Tests the OneTrustMainActivity consent banner on its own. Accepting all must write a consent
 * script holding "OTConsent" under OTPJS in SharedStorageManager, then finish with RESULT_OK. The
 * contact link must start a mail intent, and a destroyed banner must leave no task queued on the
 * main looper.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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
import java.time.Duration;
import org.robolectric.android.controller.ActivityController;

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
        // The entry is checked empty first, so the check after the click proves the accept button
        // wrote it.
        assertNull(storage.getString("OTPJS"));

        banner.findViewById(R.id.btn_accept_cookies).performClick();

        assertTrue(storage.getString("OTPJS").contains("OTConsent"));
        assertTrue(banner.isFinishing());
        // RESULT_OK is the result an activity that started the banner for a result would receive.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(banner).getResultCode());
    }

    @Test
    public void theContactLinkWritesToTheContactAddress() {
        OneTrustMainActivity banner = Robolectric.buildActivity(OneTrustMainActivity.class).setup().get();

        banner.findViewById(R.id.bottom_tv_two_link).performClick();

        Intent mail = Shadows.shadowOf(banner).getNextStartedActivity();
        // EXTRA_EMAIL holds an array with the single contact address.
        assertArrayEquals(new String[] {"kontakt@newsportal.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void aDestroyedBannerLeavesNothingScheduled() {
        ActivityController<OneTrustMainActivity> banner = Robolectric.buildActivity(OneTrustMainActivity.class).setup();

        banner.pause().stop().destroy();

        // Moves the main looper clock four seconds ahead so delayed tasks come due; a next
        // scheduled time of zero then means nothing posted by the banner is still waiting after
        // destroy.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(Duration.ZERO, Shadows.shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
