package android.russmedia.com.newsportalapps_v3.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.AppHost;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.ActivityGallery;
import android.russmedia.com.newsportalapps_v3.activities.ActivityGirls;
import android.russmedia.com.newsportalapps_v3.asynctasks.GirlsWidgetTask;
import android.russmedia.com.newsportalapps_v3.dataobjects.Girls;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.squareup.picasso.PicassoProvider;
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
        int id = widgets.createWidget(GirlsWidget.class, R.layout.girls_widget);
        assertTrue(AppHost.waitFor(() -> "Lisa aus Dornbirn".contentEquals(
                ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_girls_title)).getText()), 5000));
    }

    @Test
    public void girlsScreenShowsAllGalleriesInRowsOfThreeAndATileOpensItsGallery() {
        new GirlsWidgetTask(app, null, null, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        assertTrue(AppHost.waitFor(() -> Girls.getInstance().get_data() != null, 20000));

        // Android creates the manifest's content providers at start; Robolectric leaves that to the test
        Robolectric.setupContentProvider(PicassoProvider.class);
        ActivityGirls screen = Robolectric.buildActivity(ActivityGirls.class).setup().get();
        LinearLayout rows = screen.findViewById(R.id.girls_layout);
        assertEquals(3, rows.getChildCount());
        assertTrue(AppHost.screenText(screen).contains("Jasmin aus Hohenems"));

        ((ViewGroup) rows.getChildAt(0)).getChildAt(0).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityGallery.class.getName(), gallery.getComponent().getClassName());
        assertEquals("8101", gallery.getStringExtra("galleryid"));
    }
}
