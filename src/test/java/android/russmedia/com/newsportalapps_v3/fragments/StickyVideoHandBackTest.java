/*
 * Runs the dashboard's live-video row through a full-screen round trip. The test finds the row and
 * waits for its sticky player, then taps full screen and builds the video activity from the intent
 * that was started. It stops that activity and reads the second it broadcast back, then checks
 * that the widget plays on from that second. Time only moves through pass, which idles the paused
 * main looper, so every position asserted is simulated looper time. The widget's tracker is
 * attached before the video activity stops, so it records what the broadcast makes the widget
 * load.
 */
package android.russmedia.com.newsportalapps_v3.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.russmedia.com.newsportalapps_v3.AppHost;
import android.russmedia.com.newsportalapps_v3.activities.ActivityYoutubeVid;
import android.russmedia.com.newsportalapps_v3.activities.CubeActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.viewholder.StickyVideoWidgetViewHolder;
import android.view.View;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubserver.StubServer;

/** The dashboard's live video goes full screen and, back from there, plays on from where the full-screen video stopped. */
@RunWith(RobolectricTestRunner.class)
public class StickyVideoHandBackTest {

    @Before
    public void setUp() {
        AppHost.startServer();
        StubServer.clearReceived();
    }

    /**
     * Moves the main looper's clock forward by millis and runs everything due in that span; player
     * positions advance only through these calls.
     */
    private static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void theFullScreenVideoHandsItsPositionBackToTheStickyWidget() {
        Context app = RuntimeEnvironment.getApplication();
        // Both flags are written before CubeActivity is built, so its setup already reads them as
        // false.
        SharedPreferencesCache.putBoolean(app, "first_open", false);
        SharedPreferencesCache.putBoolean(app, "first_new_features", false);
        CubeActivity cube = Robolectric.buildActivity(CubeActivity.class).setup().get();
        // The first fragment is cast to CategoryFragment here and below, so the test needs the
        // dashboard at index 0 with at least one adapter item.
        assertTrue(AppHost.waitFor(() -> cube.fragmentList != null && !cube.fragmentList.isEmpty()
                && ((CategoryFragment) cube.fragmentList.get(0)).adapter != null
                && ((CategoryFragment) cube.fragmentList.get(0)).adapter.getItemCount() > 0, 10000));
        CategoryFragment dashboard = (CategoryFragment) cube.fragmentList.get(0);

        // the live video row of the dashboard, scrolled into view
        int[] row = {-1};
        // Each poll scans the loaded items for the live-video type; if it is not there yet, the
        // next page is requested, so the row may turn up only after several pages within 15
        // seconds. The one-element array lets the lambda hand the index out.
        assertTrue(AppHost.waitFor(() -> {
            for (int i = 0; i < dashboard.adapter.getItemCount(); i++) {
                if (dashboard.adapter.getItems().get(i).getListType() == ListObject.List_Type_LiveVideo) {
                    row[0] = i;
                    return true;
                }
            }
            dashboard.loadmore();
            return false;
        }, 15000));
        dashboard.recyclerView.scrollToPosition(row[0]);
        View root = cube.getWindow().getDecorView();
        // A view holder exists only for a laid-out position, so every poll measures and lays out
        // the whole window at a fixed 360 by 640 until the scrolled-to row is bound.
        assertTrue(AppHost.waitFor(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 360, 640);
            return dashboard.recyclerView.findViewHolderForAdapterPosition(row[0]) != null;
        }, 20000));
        StickyVideoWidgetViewHolder sticky = (StickyVideoWidgetViewHolder) dashboard.recyclerView.findViewHolderForAdapterPosition(row[0]);
        // The row's player arrives asynchronously after binding.
        assertTrue(AppHost.waitFor(() -> sticky.getYouTubePlayer() != null, 20000));
        // Three simulated seconds of play give the widget a position of at least 2, which the
        // check on the second extra relies on.
        pass(3000);

        // full screen opens the video screen at the widget's second
        assertTrue(AppHost.tap(cube, "Vollbild"));
        Intent full = null;
        // Drains every activity the cube started and keeps the last one aimed at
        // ActivityYoutubeVid, since other starts may come before it.
        for (Intent next = shadowOf(cube).getNextStartedActivity(); next != null; next = shadowOf(cube).getNextStartedActivity()) {
            if (ActivityYoutubeVid.class.getName().equals(next.getComponent().getClassName())) {
                full = next;
            }
        }
        assertNotNull(full);
        assertEquals("cube", full.getStringExtra("origin"));
        // The default of -1 makes a missing extra fail the check below.
        float from = full.getFloatExtra("second", -1);
        assertTrue(from >= 2);
        // Built from the captured intent, so the video screen gets the same origin, second and
        // videoid extras.
        ActivityController<ActivityYoutubeVid> video = Robolectric.buildActivity(ActivityYoutubeVid.class, full).setup();
        pass(5000);

        // leaving it broadcasts where it stopped, and the widget goes on from there
        YouTubePlayerTracker widgetPlayer = new YouTubePlayerTracker();
        sticky.getYouTubePlayer().addListener(widgetPlayer);
        // Pausing and stopping the full-screen screen is what sends the hand-back broadcast; its
        // action carries the origin value.
        video.pause().stop();
        AppHost.settle(200);
        float back = -1;
        // If several matching broadcasts were sent, the last one's second wins.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("youtubeActivityResult-cube".equals(sent.getAction())) {
                back = sent.getFloatExtra("second", -1);
            }
        }
        // Full screen played five simulated seconds, and the check allows one second of slack:
        // with from at 3, back must reach at least 7.
        assertTrue(back + " after " + from, back >= from + 4);
        assertEquals(full.getStringExtra("videoid"), widgetPlayer.getVideoId());
        pass(1000);
        // One second after the hand-back the widget must stand at back + 1 within 0.01, so it
        // resumed from the broadcast second instead of starting over.
        assertEquals(back + 1, widgetPlayer.getCurrentSecond(), 0.01);

        // back on the full-screen video, it plays on
        video.restart().resume();
        pass(1000);
        assertTrue(AppHost.screenText(video.get()).contains("PLAYING"));
    }
}
