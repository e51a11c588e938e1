/*
 * Covers the home screen widget and the girls screen. The tests check the newest gallery's title
 * in the widget, and that the dashboard fills the shared Girls singleton. They also check how that
 * data lays out in rows of three, and which gallery a tapped tile opens. The singleton is shared
 * across tests, so each test sets or clears it before the screen is built.
 */
package android.russmedia.com.newsportalapps_v3.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.russmedia.com.newsportalapps_v3.AppHost;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.ActivityGallery;
import android.russmedia.com.newsportalapps_v3.activities.ActivityGirls;
import android.russmedia.com.newsportalapps_v3.activities.CubeActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.Girls;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The girls widget and the girls screen: the stand-in's galleries. */
@RunWith(RobolectricTestRunner.class)
public class GirlsWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() {
        AppHost.startServer();
    }

    @Test
    public void updateShowsTheNewestGalleryInTheWidget() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creating the widget runs its provider's update; its title view must show the newest
        // gallery's title within five seconds.
        int id = widgets.createWidget(GirlsWidget.class, R.layout.girls_widget);
        assertTrue(AppHost.waitFor(() -> "Lisa aus Dornbirn".contentEquals(
                ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_girls_title)).getText()), 5000));
    }

    @Test
    public void theDashboardsGirlsTileFillsTheGirlsScreenAndAGirlOpensHerGallery() {
        // Cleared first, so the wait below proves the dashboard itself filled the singleton.
        Girls.getInstance().set_data(null);
        SharedPreferencesCache.putBoolean(app, "first_open", false);
        SharedPreferencesCache.putBoolean(app, "first_new_features", false);
        Robolectric.buildActivity(CubeActivity.class).setup();
        assertTrue(AppHost.waitFor(() -> Girls.getInstance().get_data() != null, 20000));

        ActivityGirls screen = Robolectric.buildActivity(ActivityGirls.class).setup().get();
        LinearLayout rows = screen.findViewById(R.id.girls_layout);
        // The stub's galleries fill three rows of three.
        assertEquals(3, rows.getChildCount());
        assertTrue(AppHost.screenText(screen).contains("Jasmin aus Hohenems"));

        ((ViewGroup) rows.getChildAt(1)).getChildAt(2).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals("8106", gallery.getStringExtra("galleryid"));
        ActivityGallery pictures = Robolectric.buildActivity(ActivityGallery.class, gallery).setup().get();
        assertTrue(AppHost.waitFor(() -> AppHost.screenText(pictures).contains("Verena aus Hard (1)"), 20000));
    }

    @Test
    public void theGirlsScreenShowsTheLastRowBeforeItsItemLimit() throws Exception {
        JSONArray galleries = new JSONArray();
        // 201 galleries, one more than the screen shows.
        for (int i = 0; i < 201; i++) {
            galleries.put(new JSONObject().put("id", 9000 + i).put("title", "Galerie " + i)
                    .put("thumbnail", "https://api.newsportal.example/img/girls/8101.png"));
        }
        Girls.getInstance().set_data(galleries);
        ActivityGirls screen = Robolectric.buildActivity(ActivityGirls.class).setup().get();
        // 200 shown at 3 a row gives 66 full rows plus one row of 2, so 67 rows; the last shown
        // gallery is index 199 and the 201st is left out.
        assertEquals(67, ((LinearLayout) screen.findViewById(R.id.girls_layout)).getChildCount()); // 200 shown, 3 a row
        assertTrue(AppHost.screenText(screen).contains("Galerie 199"));
    }
}
