/*
 * Checks ActivitySettings, where each row is a label TextView whose parent also holds a switch
 * with id setting_switch. The push test first registers a category for a fresh token straight
 * against the StubServer's push/add endpoint and stores that token as "pushtoken", so the screen
 * must show server state. Flipping a switch must send another push/add and still be checked after
 * a reopen. The tracking test flips the analytics switch and reads the stored flag.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.russmedia.com.newsportalapps_v3.AppHost;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.widget.Switch;
import android.widget.TextView;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;

/** Settings: push categories from the push stand-in, a change stored there; a tracking opt-out. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsTest {

    @Before
    public void server() {
        AppHost.startServer();
        ArticleScreensTest.appConfigLoaded();
    }

    /** The switch in the row with the label, once it is there. */
    private static Switch row(ActivitySettings settings, String label) {
        // The wait's result is ignored. If the label never appears, the assertNotNull below fails
        // with the label as its message.
        AppHost.waitFor(() -> ArticleScreensTest.text(settings.getWindow().getDecorView(), label) != null, 20000);
        TextView text = ArticleScreensTest.text(settings.getWindow().getDecorView(), label);
        assertNotNull(label, text);
        // The switch is looked up in the label's parent, so a row is only found if label and
        // switch share that parent.
        return ((android.view.View) text.getParent()).findViewById(R.id.setting_switch);
    }

    @Test
    public void pushCategoriesComeFromTheServerAndAChangeIsStoredThere() throws Exception {
        // nanoTime makes the token unique, so categories registered for other tokens in the shared
        // server state cannot check any row.
        String token = "settings-" + System.nanoTime();
        SharedPreferencesCache.putString(RuntimeEnvironment.getApplication(), "pushtoken", token);
        // the categories the app registered for this device earlier
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.newsportal.example/1.1/at/volat/push/add").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // Registers the breaking category for this token, so the screen must show Eilmeldungen
            // as already on.
            out.write(("service=newsportal&name=breaking&action=breaking&token=" + token).getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(c.getResponseCode() == 200);

        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        assertTrue(row(settings, "Eilmeldungen").isChecked());
        Switch vorarlberg = row(settings, "Vorarlberg");
        assertFalse(vorarlberg.isChecked());

        vorarlberg.performClick();
        // Requests accumulate, so the match needs both this token and the vorarlberg action.
        assertTrue(AppHost.waitFor(() -> StubServer.received("push/add").stream()
                .anyMatch(r -> token.equals(r.param("token")) && "vorarlberg".equals(r.param("action"))), 20000));

        ActivitySettings reopened = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        // A freshly built screen must read the change back from the server, so it polls until the
        // row shows checked.
        assertTrue(AppHost.waitFor(() -> row(reopened, "Vorarlberg").isChecked(), 20000));
    }

    @Test
    public void aTrackingOptOutIsStored() {
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        Switch ga = row(settings, "Google Analytics");
        assertTrue(ga.isChecked());
        ga.performClick();
        // The default of true means only an explicitly stored false passes.
        assertFalse(SharedPreferencesCache.getBoolean(settings, "TRACKGA", true));
    }
}
