/*
 * Checks how CubeActivity routes incoming links: a VIEW intent launched at it should end on
 * exactly one target activity carrying the expected extra, and finishing that target should fall
 * back to the shell. setUp makes a returning user and runs one MAIN start, so the app config is
 * already stored when each test launches again with its link. Further tests cover an external link
 * handed to a browser just once, a video link that selects a cube page instead of opening a
 * screen, the push token registered at start, and opened pushes routed through
 * NotificationServiceExtension.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.AppHost;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.misc.CMPUtil;
import com.pushwoosh.Pushwoosh;
import com.pushwoosh.notification.NotificationServiceExtension;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubserver.AccountApi;
import stubserver.StubServer;

/** Links delivered as Android delivers them (a VIEW intent starting CubeActivity), and push. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private static final long SETTLE = 1500;
    /**
     * Site links are built on WEB, and category links are expected to be rewritten onto API.
     */
    private static final String WEB = "https://www.newsportal.example/";
    private static final String API = "https://api.newsportal.example/1.1/at/volat/";
    private final Application app = RuntimeEnvironment.getApplication();

    /** A returning user whose app has started once (the app config is kept). */
    @Before
    public void setUp() {
        AppHost.startServer();
        StubServer.clearReceived();
        SharedPreferencesCache.putBoolean(app, "first_open", false);
        SharedPreferencesCache.putBoolean(app, "first_new_features", false);
        new CMPUtil(app).setCmpString("Y21wOllPVVJfQ01QX0lEOmFjY2VwdC1hbGw");
        // This start stores the app config; later routing reads it, for example findCubePage in
        // the video test.
        AppHost.launch(CubeActivity.class, new Intent(Intent.ACTION_MAIN), SETTLE);
    }

    /** The user taps a shown push: the push SDK hands it to the app's extension. */
    private void openPush(String customData) throws Exception {
        Bundle push = new Bundle();
        // The push's custom data goes under "u" as JSON whose navigateTo holds the link;
        // openNotification starts an activity that the test takes from the shadow application.
        push.putString("u", customData);
        NotificationServiceExtension.openNotification(app, push);
    }

    private static Activity open(String link) {
        return AppHost.launch(CubeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)), SETTLE);
    }

    @Test
    public void eachLinkOpensItsScreenOnceAndBackReturnsToTheShell() {
        String invitation = WEB + "vplus/einladung?token=t1";
        // Some rows show rewrites, not copies: "specials/vplus-slider" becomes
        // "special/vplus-slider" on API, "gemeinde/Bludenz" becomes "hyperlocal?township=Bludenz",
        // and the webview link gains "?noheader=1"; a null extra key, as for "#signon", skips the
        // extra check.
        Object[][] links = { // link, screen, extra, its value
            {WEB + "vorarlberg/neue-radwege-im-ganzen-land-1001", ActivityArticleDetail.class, "id", "1001"},
            {"volat://mobilenews/1002", ActivityArticleDetail.class, "id", "1002"},
            {WEB + "category/sport", ActivityCategory.class, "category_url", API + "category/sport"},
            {WEB + "specials/vplus-slider", ActivityCategory.class, "category_url", API + "special/vplus-slider"},
            {WEB + "gemeinde/Bludenz", ActivityCategory.class, "category_url", API + "hyperlocal?township=Bludenz"},
            {WEB + "#signon", ActivityLogin.class, null, null},
            {WEB + "#validate?h=v123", ActivityLogin.class, "verifyToken", "v123"},
            {WEB + "#reset?h=r456", ActivityUser.class, "resetToken", "r456"},
            {"volat://checkout?android=at.volnews.v_plus_monthly_regular", ActivityLogin.class, "permalink", "Onboarding-Screen"},
            {invitation, ActivitySimplifiedWebView.class, "url", invitation},
            {WEB + "notdienste", ActivityService.class, "serviceType", "EMERGENCIES"},
            {"volat://webview/" + WEB + "features/impressum", ActivityExtWebview.class, "urlToLoad", WEB + "features/impressum?noheader=1"},
        };
        for (Object[] link : links) {
            Activity top = open((String) link[0]);
            // Each message is the link itself, so a failure names the table row.
            assertEquals(link[0] + "", link[1], top.getClass());
            if (link[2] != null) {
                // String.valueOf lets an extra stored as a number, such as the article id, compare
                // with the table's string, and shows a missing extra as "null".
                assertEquals(link[0] + "", link[3], String.valueOf(top.getIntent().getExtras().get((String) link[2])));
            }
            top.finish();
            // After the target closes, the shell must be on top; a second copy of the target here
            // would mean the link was handled twice.
            assertEquals(link[0] + "", CubeActivity.class, AppHost.follow(SETTLE).getClass());
        }
    }

    @Test
    public void aVideoLinkShowsTheVideoPage() {
        CubeActivity shell = (CubeActivity) open(WEB + "video/clip-7");
        // The video link opens no new screen; the shell itself switches to the position that
        // findCubePage returns for "services/video".
        assertEquals(shell.getAppConfig().findCubePage("services/video"), shell.get_cube_pos());
    }

    @Test
    public void anExternalLinkOpensTheBrowserOnlyOnce() {
        // Registers a fake activity that accepts https VIEW intents, so an external link has a
        // browser to resolve to.
        ComponentName chrome = new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chrome);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chrome, filter);

        ActivityController<CubeActivity> shell = Robolectric.buildActivity(CubeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(WEB + "profil"))).setup();
        // Resuming again is where a link kept in the intent could be handed on a second time; the
        // count below would then be two.
        shell.pause().stop().restart().resume(); // back from the browser
        List<Intent> browser = new ArrayList<>();
        // Drains every queued start from the shadow application and keeps only those aimed at the
        // browser package.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if ("com.android.chrome".equals(i.getPackage())) {
                browser.add(i);
            }
        }
        assertEquals(1, browser.size());
        assertEquals(WEB + "profil", String.valueOf(browser.get(0).getData()));
    }

    @Test
    public void theStartRegistersThePushTokenWithTheServer() {
        String token = SharedPreferencesCache.getString(app, "pushtoken", null);
        // The stored token is built from a fixed prefix plus the push SDK's hwid.
        assertEquals("local-push-token-" + Pushwoosh.getInstance().getHwid(), token);
        List<StubServer.Request> registered = StubServer.received("/push/register");
        // The most recent registration request must carry the stored token and the service name.
        assertEquals(token, registered.get(registered.size() - 1).param("token"));
        assertEquals("newsportal", registered.get(registered.size() - 1).param("service"));
        // Waits until the account stub holds push states for this token, that is, until the
        // registration has gone through on the server side.
        assertTrue(AppHost.waitFor(() -> !AccountApi.pushStates(token).isEmpty(), 20000));
    }

    @Test
    public void anOpenedPushOpensItsArticleOrPage() throws Exception {
        openPush("{\"navigateTo\": \"" + WEB + "vorarlberg/neue-radwege-im-ganzen-land-1001\"}");
        // The intent started by the push is launched by hand, since the test host does not start
        // it itself.
        Activity article = AppHost.launch(ActivityArticleDetail.class, shadowOf(app).getNextStartedActivity(), SETTLE);
        assertTrue(AppHost.waitFor(() -> AppHost.screenText(article).contains("Neue Radwege im ganzen Land"), 20000));

        openPush("{\"navigateTo\": \"" + WEB + "features/impressum\"}");
        Activity page = AppHost.launch(CubeActivity.class, shadowOf(app).getNextStartedActivity(), SETTLE);
        assertEquals(ActivityExtWebview.class, page.getClass());
        assertEquals(WEB + "features/impressum", page.getIntent().getStringExtra("urlToLoad"));
        page.finish();
        assertEquals(CubeActivity.class, AppHost.follow(SETTLE).getClass());
    }
}
