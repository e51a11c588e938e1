/*
 * Runs the full-screen video activity under Robolectric with a video id, an origin tag and a start
 * position of 42000. It lets the activity play briefly, pauses and stops it, and then searches
 * every broadcast the application sent. The test passes only if the stop sent a result to that
 * origin whose position is not before the start.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.russmedia.com.newsportalapps_v3.AppHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The full-screen Brightcove video hands the position back to the screen it came from. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBrightcoveVidTest {

    @Before
    public void start() {
        AppHost.startServer();
    }

    @Test
    public void leavingBroadcastsTheSecondToTheOrigin() {
        Intent intent = new Intent().putExtra("videoid", "vid0001").putExtra("origin", "cube").putExtra("second", 42000L);
        ActivityController<ActivityBrightcoveVid> video = Robolectric.buildActivity(ActivityBrightcoveVid.class, intent).setup();
        AppHost.settle(200);
        video.pause().stop();

        Intent result = null;
        // The last matching broadcast wins, so if several were sent the newest is checked. The
        // action is the fixed prefix plus the origin extra, here "cube".
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("brightcoveActivityResult-cube".equals(sent.getAction())) {
                result = sent;
            }
        }
        assertNotNull(result);
        // The check is >= rather than equality because playback may have moved on during the
        // settle, and the default of -1 makes a missing extra fail.
        assertTrue(result.getLongExtra("second", -1) >= 42000L);
    }
}
