/*
 * Drives CubeActivity through the app's start under Robolectric against the stub server. A first
 * start runs the onboarding slider and the consent screen. A returning user, whose flags and
 * consent string are written before the start, goes straight to the shell. An update screen from
 * the config can step in before the shell. setUp starts the server and resets ContentApi. start
 * and tap return whatever activity is on top after SETTLE. The update tests start three times: as
 * their inline comments note, the first start fetches the config and the second keeps its
 * versions, so only the third shows the update screen.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.russmedia.com.newsportalapps_v3.AppHost;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.fragments.CategoryFragment;
import android.russmedia.com.newsportalapps_v3.fragments.WeatherFragment;
import android.russmedia.com.newsportalapps_v3.fragments.WebviewFragment;
import android.russmedia.com.newsportalapps_v3.misc.CMPUtil;
import com.tormeto.onboarding.ActivityWelcomeSlider;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import SharedStorage.SharedStorageManager;
import stubserver.ContentApi;
import stubserver.StubServer;

/** The start: onboarding on a first start, consent, the shell built from the app config, update screens. */
@RunWith(RobolectricTestRunner.class)
public class CubeActivityStartTest {

    /**
     * Milliseconds given to AppHost.launch and AppHost.follow to let a start or a tap settle
     * before the top activity is read; content loaded over the network is awaited separately with
     * waitFor and longer timeouts.
     */
    private static final long SETTLE = 1500;

    @Before
    public void setUp() {
        AppHost.startServer();
        // Clears what the previous test set on ContentApi, such as the update screen values, so
        // each test starts from the stub's default config.
        ContentApi.reset();
    }

    private static Activity start() {
        // A MAIN intent stands for a start from the launcher, unlike the VIEW intents used for
        // links.
        return AppHost.launch(CubeActivity.class, new Intent(Intent.ACTION_MAIN), SETTLE);
    }

    private static Activity tap(Activity top, String text) {
        // The failure message carries the full screen text, so a missing label shows what was on
        // screen instead; the new top activity is read only after the tap succeeded.
        assertTrue(text + " on " + AppHost.screenText(top), AppHost.tap(top, text));
        return AppHost.follow(SETTLE);
    }

    /** A returning user: onboarding seen, consent given. */
    private static void returningUser() {
        // Must run before start(), because the start reads these flags and the consent string to
        // decide between onboarding and shell.
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferencesCache.putBoolean(app, "first_open", false);
        SharedPreferencesCache.putBoolean(app, "first_new_features", false);
        new CMPUtil(app).setCmpString("Y21wOllPVVJfQ01QX0lEOmFjY2VwdC1hbGw");
    }

    @Test
    public void theFirstStartOpensTheOnboarding() {
        // Nothing has been stored yet in this test, so the start falls into the onboarding slider.
        Activity top = start();

        assertTrue(top instanceof ActivityWelcomeSlider);
        assertTrue(AppHost.screenText(top).contains("Willkommen"));
    }

    @Test
    public void afterOnboardingAndConsentTheShellHasOnePagePerCubePageOfTheConfig() throws Exception {
        Activity top = start();
        // The taps follow the onboarding order: welcome, notifications declined, location
        // declined, then the consent screen.
        top = tap(top, "Weiter");
        top = tap(top, "Nicht jetzt");
        top = tap(top, "Ohne Standort fortfahren");
        // Before the accept tap the consent flag is still false, so the later shell proves it was
        // reached through this consent screen.
        assertFalse(new SharedStorageManager(top).getBoolean("privacy_accept_all"));
        assertTrue(AppHost.screenText(top).contains("Alle akzeptieren"));
        top = tap(top, "Alle akzeptieren");

        CubeActivity shell = (CubeActivity) top;
        // The expected count comes from the stub's config.json, so the test follows that file; its
        // cube array holds six pages, matching the six fragment classes and six tab labels checked
        // below.
        int pages = new JSONObject(StubServer.data("content/config.json")).getJSONArray("cube").length();
        assertEquals(pages, shell.mAdapter.getCount());
        List<Class<?>> kinds = new ArrayList<>();
        for (int i = 0; i < pages; i++) {
            kinds.add(shell.mAdapter.getItem(i).getClass());
        }
        // The order follows the config: weather is the third page and the web view the last.
        assertEquals(List.of(CategoryFragment.class, CategoryFragment.class, WeatherFragment.class,
                CategoryFragment.class, CategoryFragment.class, WebviewFragment.class), kinds);
        // A long timeout because the first category page loads its article list from the stub
        // server after the shell is built.
        assertTrue(AppHost.waitFor(() -> AppHost.screenText(shell).contains("Neue Radwege im ganzen Land"), 20000));
        assertTrue(AppHost.visibleTexts(shell).containsAll(List.of("Home", "Gemeinde", "Wetter", "Social", "Kicker", "Video")));

        // A second start now skips onboarding and consent, so both choices were kept.
        assertTrue(start() instanceof CubeActivity);
    }

    @Test
    public void locationWithAnExplanationIsAskedForAfterItsDialogAndThenTheOnboardingCloses() {
        Activity top = start();
        top = tap(top, "Weiter");
        Activity slider = tap(top, "Nicht jetzt");
        // With a rationale required, the app shows its own explanation dialog before asking the
        // system.
        shadowOf(slider.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        assertTrue(AppHost.tap(slider, "Standort freigeben"));

        // The slider must stay open while the explanation dialog waits for an answer.
        assertFalse(slider.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(slider::isFinishing, 5000));
        // The system request only happens after the dialog's positive button, and it carries
        // request code 2.
        assertEquals(2, shadowOf(slider).getLastRequestedPermission().requestCode);
    }

    @Test
    public void aStoryModeThatTheStartTurnsOffStillOpensTheShell() {
        returningUser();
        // Turns on story mode before the start; the start turns it off again, and the shell must
        // still come up with its first page's articles.
        SharedPreferencesCache.putBoolean(RuntimeEnvironment.getApplication(), "dashboard_new", true);

        Activity shell = start();
        assertTrue(shell instanceof CubeActivity);
        assertTrue(AppHost.waitFor(() -> AppHost.screenText(shell).contains("Neue Radwege im ganzen Land"), 20000));
    }

    @Test
    public void aConfigThatNoLongerSupportsThisVersionShowsTheCriticalUpdate() {
        returningUser();
        // The stub config is set up so that this version is no longer supported.
        ContentApi.setUpdateScreen(290, 285);
        start(); // fetches the config
        start(); // keeps its versions
        Activity top = start();

        assertTrue(top instanceof ActivityWelcomeSlider);
        assertTrue(AppHost.screenText(top).contains("Update erforderlich"));
        tap(top, "Jetzt aktualisieren");
        // The store intent is a market URI built from the app's own package name.
        Intent store = shadowOf(top).getNextStartedActivity();
        assertEquals("market://details?id=" + top.getPackageName(), String.valueOf(store.getData()));
        // Coming back from the store leaves the user on the update screen, so a critical update
        // keeps the shell closed.
        assertTrue(AppHost.follow(SETTLE) instanceof ActivityWelcomeSlider);
    }

    @Test
    public void aNewerVersionIsOfferedAndLaterGoesOnToTheShell() {
        returningUser();
        // Only the second value differs from the critical case, and that alone turns the screen
        // into an optional offer that "Später" skips.
        ContentApi.setUpdateScreen(290, 250);
        start();
        start();
        Activity top = start();

        assertTrue(AppHost.screenText(top).contains("Neue Version verfügbar"));
        assertTrue(tap(top, "Später") instanceof CubeActivity);
    }
}
