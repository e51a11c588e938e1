/*
 * Exercises two features of CubeActivity started as a returning user: the engagement coin counter
 * with its confetti, and the debug console opened by long-pressing the logo. startShell builds the
 * activity and waits until fragmentList is filled, so the tests act only on a built shell. The
 * Logger is a shared instance, so setUp stops its service first; a console left running by an
 * earlier test would otherwise make the allowed-user check pass without a long press.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.russmedia.com.newsportalapps_v3.AppHost;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject;
import android.russmedia.com.newsportalapps_v3.misc.CMPUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.github.jinatonic.confetti.ConfettiView;
import com.tormeto.debugconsole.Logger;
import com.tormeto.engagement.EngagementEngine;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The shell's engagement coins (counter and confetti) and the debug console behind the logo. */
@RunWith(RobolectricTestRunner.class)
public class EngagementAndConsoleTest {

    private ActivityController<CubeActivity> controller;
    private CubeActivity cube;

    @Before
    public void setUp() {
        AppHost.startServer();
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferencesCache.putBoolean(app, "first_open", false);
        SharedPreferencesCache.putBoolean(app, "first_new_features", false);
        new CMPUtil(app).setCmpString("Y21wOllPVVJfQ01QX0lEOmFjY2VwdC1hbGw");
        Logger.getInstance().stopService();
    }

    private void startShell() {
        controller = Robolectric.buildActivity(CubeActivity.class).setup();
        cube = controller.get();
        // fragmentList stays null or empty until the shell has built its pages from the config.
        assertTrue(AppHost.waitFor(() -> cube.fragmentList != null && !cube.fragmentList.isEmpty(), 10000));
    }

    private static int coins(TextView counter) {
        // The counter groups thousands with dots, so "1.230" is read as 1230.
        return Integer.parseInt(counter.getText().toString().replace(".", ""));
    }

    @Test
    public void aGainOfHundredCoinsUpdatesTheCounterAndShowsTheConfetti() {
        startShell();
        // The counter is the child with id 0 inside the engagement wrapper of the main nav bar.
        TextView counter = cube.findViewById(R.id.ee_wrapper_nav_main).findViewById(0);
        assertTrue(AppHost.waitFor(() -> counter.getText().length() > 0, 20000));
        int before = coins(counter);
        // the confetti plays (added, animated, removed) within one run of the looper here
        List<View> added = new ArrayList<>();
        ViewGroup appwrapper = cube.findViewById(R.id.appwrapper);
        // Only additions are recorded, because the confetti is added and removed again within one
        // looper run; its removal would leave no trace to check.
        appwrapper.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                added.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });

        // ten clicks on different views, each a challenge worth 10 coins
        for (int i = 0; i < 100 / EngagementEngine.POINTS_PER_CHALLENGE; i++) {
            View clicked = new View(cube);
            clicked.setId(View.generateViewId());
            cube.trackEngagementChallenge(clicked, EngagementEngine.CHALLENGE_EVENT.CLICK);
            // The target is worked out per click, e.g. with 1230 coins before, the third click
            // must show 1260; it is its own variable so the lambda can capture it.
            int expected = before + (i + 1) * EngagementEngine.POINTS_PER_CHALLENGE;
            assertTrue(AppHost.waitFor(() -> coins(counter) == expected, 20000));
        }
        assertEquals(before + 100, coins(counter));

        // The gain alone plays no confetti while the shell stays in front.
        assertTrue(added.isEmpty());
        // shown when the shell comes back to the front
        controller.pause().resume();
        assertTrue(AppHost.waitFor(() -> added.stream().anyMatch(v -> v instanceof ConfettiView), 20000));
    }

    @Test
    public void aLongPressOnTheLogoOpensTheConsoleOnlyForAnAllowedUser() {
        Context app = RuntimeEnvironment.getApplication();
        // This user's nice name does not unlock the console, so the first long press must leave
        // the Logger stopped.
        User.saveCurrentUser(app, user("Lea Leser"));
        startShell();
        View logo = cube.findViewById(R.id.navbar_logo);

        logo.performLongClick();
        assertFalse(Logger.getInstance().isRunning());

        // Only the nice name changes; the same long press now starts the Logger, so access depends
        // on that name.
        User.saveCurrentUser(app, user("Redaktion"));
        logo.performLongClick();
        assertTrue(Logger.getInstance().isRunning());

        // a console switch sets the pref of its name
        Logger.getInstance().setSwitch("iapSandbox", true);
        assertTrue(SharedPreferencesCache.getBoolean(app, "iapSandbox", false));
    }

    /** A stored user without a saved session (so no autologin). */
    private static UserObject user(String niceName) {
        // Both console users differ only in the nice name passed in; the rest is fixed.
        return new UserObject("redaktion", "1009", niceName, "redaktion@newsportal.example", null, null,
                null, null, false, false, false, false, new HashMap<>(), new ArrayList<>(), null, null, false, false, false, null);
    }
}
