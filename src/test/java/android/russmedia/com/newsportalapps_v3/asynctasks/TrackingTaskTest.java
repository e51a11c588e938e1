/*
 * Robolectric tests open CubeActivity, then ActivityArticleDetail, and poll the in-memory records
 * of four tracking libraries: GA Tracker hits, IOLSession events, de.infonline Measurement events
 * and Chartbeat's tracked views. setUp marks the app as opened before, stores a fixed string
 * through CMPUtil and clears every record, so each test sees only its own page views. The opt-out
 * test stores false under TrackingTask's IVW and GA keys first. It then checks that Chartbeat and
 * the OEWA event still arrive while GA hits and the SZM event do not.
 */
package android.russmedia.com.newsportalapps_v3.asynctasks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.russmedia.com.newsportalapps_v3.AppHost;
import android.russmedia.com.newsportalapps_v3.activities.ActivityArticleDetail;
import android.russmedia.com.newsportalapps_v3.activities.CubeActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.misc.CMPUtil;
import com.google.android.gms.analytics.Tracker;
import de.infonline.lib.IOLSession;
import de.infonline.lib.iomb.measurements.Measurement;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Page views of the shell and of an article reach the trackers; the IVW and GA opt-outs stop theirs. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTaskTest {

    /**
     * The Chartbeat view name that the dashboard reports.
     */
    private static final String HOME_CHARTBEAT = "/ Home";

    @Before
    public void setUp() {
        AppHost.startServer();
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferencesCache.putBoolean(app, "first_open", false);
        SharedPreferencesCache.putBoolean(app, "first_new_features", false);
        new CMPUtil(app).setCmpString("Y21wOllPVVJfQ01QX0lEOmFjY2VwdC1hbGw");
        Tracker.sentHits().clear();
        IOLSession.loggedEvents().clear();
        Measurement.loggedEvents().clear();
        com.chartbeat.androidsdk.Tracker.trackedViews().clear();
    }

    private static boolean gaScreen(String screen) {
        // A GA hit counts only when its "&t" field is "screenview" and its "&cd" field equals the
        // screen name. Other hits are ignored.
        return Tracker.sentHits().stream().anyMatch(hit -> "screenview".equals(hit.get("&t")) && screen.equals(hit.get("&cd")));
    }

    private static boolean logged(List<String> events, String suffix) {
        // Matching on the suffix lets a test check the page path whatever the event string has
        // before it.
        return events.stream().anyMatch(e -> e.endsWith(suffix));
    }

    @Test
    public void theDashboardAndAnOpenedArticleSendTheirPageViews() {
        Robolectric.buildActivity(CubeActivity.class).setup();
        // All four trackers must report the homepage within the same 20000 ms wait. If any one is
        // missing, the test fails.
        assertTrue(AppHost.waitFor(() -> gaScreen("homepage")
                && IOLSession.loggedEvents().contains("SZM Appeared homepage")
                && IOLSession.loggedEvents().contains("OEWA Appeared RedCont/Nachrichten/Nachrichtenueberblick")
                && com.chartbeat.androidsdk.Tracker.trackedViews().contains(HOME_CHARTBEAT), 20000));

        // Article "1001" must show up both as an OEWA event in IOLSession and in Measurement.
        Robolectric.buildActivity(ActivityArticleDetail.class, new Intent().putExtra("id", "1001")).setup();
        String article = "Appeared RedCont/Nachrichten/Vorarlberg/artikel";
        assertTrue(AppHost.waitFor(() -> IOLSession.loggedEvents().contains("OEWA " + article)
                && logged(Measurement.loggedEvents(), article), 20000));
    }

    @Test
    public void afterTheIvwAndGaOptOutsOnlyTheOtherTrackersGetThePageView() {
        Context app = RuntimeEnvironment.getApplication();
        // what the two tracking switches of the settings store
        SharedPreferencesCache.putBoolean(app, TrackingTask.CACHE_KEY_IVW, false);
        // Both keys are written before CubeActivity starts, so the first page view already sees
        // them.
        SharedPreferencesCache.putBoolean(app, TrackingTask.CACHE_KEY_GA, false);

        Robolectric.buildActivity(CubeActivity.class).setup();
        assertTrue(AppHost.waitFor(() -> com.chartbeat.androidsdk.Tracker.trackedViews().contains(HOME_CHARTBEAT), 20000));
        // the tracker after Chartbeat (IVW) has its turn
        assertTrue(AppHost.waitFor(() -> IOLSession.loggedEvents().contains("OEWA Appeared RedCont/Nachrichten/Nachrichtenueberblick"), 20000));
        AppHost.settle(500); // and those after it
        // With both switches off, GA has sent no hit and IOLSession has no SZM homepage event,
        // although its OEWA event still arrived.
        assertTrue(Tracker.sentHits().isEmpty());
        assertFalse(logged(IOLSession.loggedEvents(), "SZM Appeared homepage"));
    }
}
