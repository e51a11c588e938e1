/*
 * Opens ActivityService the way the app does: a ServicesSelectorActivity calls navigateTo with a
 * services/ path, and AppHost.startNext starts what that call launched. The helpers poll the
 * screen text and recursively click every TextView whose text matches exactly. The tests cover
 * three things: the township's list and a change of township through a menu result, fuel prices
 * ordered per fuel type, and reloading from a preset last-known GPS position.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.russmedia.com.newsportalapps_v3.AppHost;
import android.russmedia.com.newsportalapps_v3.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** services/notdienste and services/spritpreise: the stand-in's entries for the township, another township, locate me. */
@RunWith(RobolectricTestRunner.class)
public class ActivityServiceTest {

    @Before
    public void server() {
        AppHost.startServer();
    }

    /** Navigates to the app url as every screen does (RMActivity.navigateTo) and starts the service page. */
    private static ActivityService open(String url) {
        RMActivity from = Robolectric.buildActivity(ServicesSelectorActivity.class).setup().get();
        from.navigateTo(url, "nativeview", null, 0, null, 0);
        // The cast fails if the url led to an activity other than the service page.
        return (ActivityService) AppHost.startNext(from);
    }

    private static boolean shows(Activity a, String text) {
        // Polls the whole screen text for up to 20000 ms and returns false on timeout rather than
        // throwing.
        return AppHost.waitFor(() -> AppHost.screenText(a).contains(text), 20000);
    }

    /**
     * Depth-first over the whole tree. Every matching TextView is clicked, not only the first.
     */
    private static void click(View root, String text) {
        // contentEquals compares characters only, so styled text with the same characters still
        // matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    @Test
    public void notdiensteShowsTheTownshipsServicesAndThoseOfTheTownshipChosenInTheMenu() {
        ActivityService page = open("services/notdienste");
        assertTrue(shows(page, "Stadt-Apotheke Bregenz"));
        assertTrue(AppHost.screenText(page).contains("Notrufnummern"));

        click(page.getWindow().getDecorView(), "Ort ändern");
        // The change button must start ActivityMenu for a result, passing the service name so the
        // menu knows which service it serves.
        ShadowActivity.IntentForResult menu = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ActivityMenu.class.getName(), menu.intent.getComponent().getClassName());
        assertEquals("notdienste", menu.intent.getStringExtra("service"));
        // The reply carries the same url and title extras that ActivityMenu returns for a chosen
        // place.
        Intent chosen = new Intent()
                .putExtra(page.getString(R.string.menu_item_url_tag), "https://api.newsportal.example/1.1/at/volat/service/township?township=Dornbirn")
                .putExtra(page.getString(R.string.menu_item_title_tag), "Dornbirn");
        shadowOf(page).receiveResult(menu.intent, Activity.RESULT_OK, chosen);

        assertTrue(shows(page, "Marktplatz-Apotheke"));
        // After the change, the first township's pharmacy must be gone, not merely joined by the
        // new one.
        assertFalse(AppHost.screenText(page).contains("Stadt-Apotheke Bregenz"));
    }

    @Test
    public void spritpreiseShowsTheCheapestStationsFirstAndDieselOnItsButton() {
        ActivityService page = open("services/spritpreise");
        // Prices are shown with a decimal comma and the euro sign. Waiting for the first price
        // means the list has loaded.
        assertTrue(shows(page, "1,569 €"));
        String text = AppHost.screenText(page);
        // The earlier position in the text is taken as the higher place in the list, so the
        // cheaper station comes first.
        assertTrue(text.indexOf("Seetankstelle Hard") < text.indexOf("Tankstelle Bregenz Nord"));

        click(page.getWindow().getDecorView(), "Diesel");
        // The Diesel button switches the list to diesel prices, and the order is checked again for
        // the new fuel.
        assertTrue(shows(page, "1,659 €"));
        text = AppHost.screenText(page);
        assertTrue(text.indexOf("Autohof Wolfurt") < text.indexOf("Seetankstelle Hard"));
    }

    @Test
    public void locateMeShowsTheServicesNearThePosition() {
        // Location permission is granted before the page starts, so the locate step can read the
        // position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location feldkirch = new Location(LocationManager.GPS_PROVIDER);
        feldkirch.setLatitude(47.2379);
        feldkirch.setLongitude(9.5981);
        // The fix is stamped with the current time so it reads as recent.
        feldkirch.setTime(System.currentTimeMillis());
        // The GPS provider is enabled and given the Feldkirch fix as its last known location,
        // which is what the page picks up on reinit.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, feldkirch);

        ActivityService page = open("services/notdienste");
        assertTrue(shows(page, "Stadt-Apotheke Bregenz"));
        // Called directly, after the township list has loaded, to reload for the preset position.
        page.reinitWithNewLocation();
        assertTrue(shows(page, "Apotheke zum Schwan"));
        assertTrue(AppHost.screenText(page).contains("Feldkirch"));
    }
}
