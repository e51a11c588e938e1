/*
 * UpdateScreenConfig is built from four integers, and its updateAvailable and isForcedUpdate
 * results are checked against the versionCode of the installed app, 282.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The update screen's rules against the installed versionCode (282 in the manifest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateScreenConfigTest {

    /**
     * The application is the context passed to both checks.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newerVersionIsOfferedAndOlderSupportedOneIsNotForced() {
        // With 282 installed, 283 in the first argument offers an update, and 200 in the second,
        // below 282, does not force it.
        UpdateScreenConfig config = new UpdateScreenConfig(283, 200, 0, 0);
        assertTrue(config.updateAvailable(app));
        assertFalse(config.isForcedUpdate(app));
    }

    @Test
    public void unsupportedVersionIsForcedUnlessTheDeviceIsTooOld() {
        // Raising the second argument to 290, above 282, forces the update.
        assertTrue(new UpdateScreenConfig(300, 290, 0, 0).isForcedUpdate(app));
        // A 99 in the fourth argument cancels the force.
        assertFalse(new UpdateScreenConfig(300, 290, 0, 99).isForcedUpdate(app));
        // A 99 in the third argument cancels the offer as well, which is the too-old-device case
        // the test name gives.
        assertFalse(new UpdateScreenConfig(300, 290, 99, 0).updateAvailable(app));
    }
}
