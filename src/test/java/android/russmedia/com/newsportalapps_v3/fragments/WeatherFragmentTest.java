/*
 * Exercises the weather page in three ways. One test goes through the shell and checks that the
 * township chosen in the menu reaches both the page and the dashboard's refresh request. Another
 * checks the sailing pager's hourly rows, and the last checks the radar seekbar and its frame
 * requests. Every test runs with the default time zone set to Vienna and the stub server's request
 * log cleared. The original zone is captured when the instance is created and restored afterwards.
 */
package android.russmedia.com.newsportalapps_v3.fragments;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.russmedia.com.newsportalapps_v3.AppHost;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.CubeActivity;
import android.russmedia.com.newsportalapps_v3.activities.WetterActivity;
import android.russmedia.com.newsportalapps_v3.asynctasks.WeatherWidgetDataTask;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.misc.CMPUtil;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import androidx.viewpager.widget.ViewPager;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubserver.StubServer;

/** The weather page: forecast of the township and of the one chosen in the menu, sailing pages, radar. */
@RunWith(RobolectricTestRunner.class)
public class WeatherFragmentTest {

    /**
     * Read when the test instance is created, before start() changes the default, so stop() can
     * put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ActivityController<WetterActivity> controller;

    @Before
    public void start() {
        // the stations' hours are local time at the lake, as on a phone there
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Vienna"));
        AppHost.startServer();
        StubServer.clearReceived();
    }

    @After
    public void stop() {
        // Only wetter() sets the controller; the shell test launches its activity another way and
        // leaves this null.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        TimeZone.setDefault(zone);
    }

    /** The weather screen of the service grid, which holds the weather page. */
    private WetterActivity wetter() {
        // The controller is kept so stop() can pause, stop and destroy the activity after the
        // test.
        controller = Robolectric.buildActivity(WetterActivity.class).setup();
        return controller.get();
    }

    private static boolean shows(Activity a, String text) {
        // Polls the whole screen text for up to 20 seconds.
        return AppHost.waitFor(() -> AppHost.screenText(a).contains(text), 20000);
    }

    @Test
    public void theShellsWeatherPageAndTheDashboardsTeaserShowTheTownshipChosenInTheMenu() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferencesCache.putBoolean(app, "first_open", false);
        SharedPreferencesCache.putBoolean(app, "first_new_features", false);
        // Stored before the shell launches, so a consent string is already saved when the shell
        // starts.
        new CMPUtil(app).setCmpString("Y21wOllPVVJfQ01QX0lEOmFjY2VwdC1hbGw");
        CubeActivity shell = (CubeActivity) AppHost.launch(CubeActivity.class, new Intent(Intent.ACTION_MAIN), 1500);
        CategoryFragment home = (CategoryFragment) shell.fragmentList.get(0);
        // Every weather row found is scrolled to, so the teaser gets bound; the wait ends only
        // once the weather widget task's result sits in the shell's JSON cache under its key.
        assertTrue(AppHost.waitFor(() -> { // the weather teaser shown: its forecast is kept
            for (int i = 0; home.adapter != null && i < home.adapter.getItemCount(); i++) {
                if (home.adapter.getItems().get(i).getListType() == ListObject.List_Type_Weather) {
                    home.recyclerView.scrollToPosition(i);
                }
            }
            return shell.getJsonCache().getJsonObject(WeatherWidgetDataTask.CACHE_KEY) != null;
        }, 20000));

        // With no township chosen yet, the page heading names the default township.
        shell.navigateTo("services/weather", "nativeview", null, 0);
        assertTrue(shows(shell, "Wetter in Bregenz"));
        String text = AppHost.screenText(shell);
        assertTrue(text.contains("Heute") && text.contains("sonnig") && text.contains("heiter") && text.contains("7° / -1°"));

        // what the shell does with the menu's answer (a search result of the weather page's menu)
        shell.navigateTo("https://api.newsportal.example/1.1/at/volat/weather?township=Dornbirn", "nativeview", "Dornbirn", 0);
        assertTrue(shows(shell, "Wetter in Dornbirn"));
        assertTrue(AppHost.screenText(shell).contains("Regenschauer"));

        // Cleared so only requests made by the refresh below are matched.
        StubServer.clearReceived();
        // The refresh must request weather with the township chosen in the menu, so that choice
        // outlives the weather page and reaches the teaser.
        home.init(true); // Home pulled to refresh
        assertTrue(AppHost.waitFor(() -> StubServer.received("/1.1/at/volat/weather").stream()
                .anyMatch(r -> "Dornbirn".equals(r.param("township"))), 20000));
    }

    @Test
    public void sailingPagesRenderTheStationsHours() {
        WetterActivity screen = wetter();
        ViewPager pager = screen.findViewById(R.id.weather_sailing_pager);
        assertTrue(AppHost.waitFor(() -> {
            View root = screen.getWindow().getDecorView();
            // A fixed 1080 by 4000 layout on every poll makes the pager create pages; the wait
            // ends when the first page has more than one row in pl_sailing_data.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 4000);
            return pager.getChildCount() > 0
                    && ((LinearLayout) pager.getChildAt(0).findViewById(R.id.pl_sailing_data)).getChildCount() > 1;
        }, 20000));
        String text = AppHost.screenText(screen);
        assertTrue(text.contains("Bregenz Hafen"));
        assertTrue(text.contains(" kn"));
        // The hour must stand alone on its own line, and which hour starts the day follows the
        // Vienna zone set in start().
        assertTrue(text.contains("\n00:00\n")); // tomorrow's first hour, which starts a day
    }

    @Test
    public void radarAddsItsFramesAsOverlays() {
        SeekBar frames = wetter().findViewById(R.id.weather_radar_seekbar);
        assertTrue(AppHost.waitFor(() -> frames.getVisibility() == View.VISIBLE, 10000));
        // At least 24 frame requests to the radar host must have gone out by the time the seekbar
        // shows.
        assertTrue(StubServer.received("niederschlag.lwz-vorarlberg.at").size() >= 24);
    }
}
