/*
 * Checks the service grid in ServicesSelectorActivity and the screens behind its tiles, fed by the
 * stub server. Covered are the emergency services per township with dialer tiles, the fuel-price
 * search, a wedding row being rebound and weather warnings grouped into cards. Lists fill
 * asynchronously, so rows waits for an adapter item count and shows waits for text. shows lays the
 * window out again on every poll, because RecyclerView only creates rows for the space it has been
 * given. layOut uses a fixed 1080 by 8000 pixel window so every row of these lists gets bound, not
 * just one phone screen's worth.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.russmedia.com.newsportalapps_v3.AppHost;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.adapters.HochzeitenAdapter;
import android.russmedia.com.newsportalapps_v3.dataobjects.HochzeitenItem;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The service grid and the screens behind its tiles, with the weather warnings. */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {

    @Before
    public void server() {
        AppHost.startServer();
    }

    /** Lays the screen out tall enough for every row of its lists. */
    private static void layOut(Activity a) {
        View root = a.getWindow().getDecorView();
        // Both sizes are EXACTLY so the decor view takes exactly this area, with enough height for
        // all rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 8000);
    }

    /** Waits until the laid-out screen shows the text. */
    private static boolean shows(Activity a, String text) {
        return AppHost.waitFor(() -> {
            // Rows that arrive after an earlier poll appear only after a new layout pass.
            layOut(a);
            return AppHost.screenText(a).contains(text);
        }, 20000);
    }

    private static boolean rows(RecyclerView list, int n) {
        // The adapter may still be null while the screen loads; the count must equal n, so extra
        // rows fail as well.
        return AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == n, 20000);
    }

    @Test
    public void gridShowsItsTilesAndEachOpensItsScreen() {
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        // The map is looked up by the tile's title, so the grid's order does not have to match;
        // the wedding tile is expected to open ActivityCategory, not HochzeitenActivity.
        screens.put("Notdienste", NotdiensteActivity.class);
        screens.put("Spritpreise", SpritpreiseActivity.class);
        screens.put("Verkehrsmeldungen", VerkehrsMeldungenActivity.class);
        screens.put("Wetter", WetterActivity.class);
        screens.put("Todesanzeigen", TodesMeldungenActivity.class);
        screens.put("Geburten", BabyDesTagesActivity.class);
        screens.put("Hochzeiten", ActivityCategory.class);
        screens.put("Girls", GirlDesTagesActivity.class);
        screens.put("Rätsel & Spiele", RatselSpieleActivity.class);

        ServicesSelectorActivity grid = Robolectric.buildActivity(ServicesSelectorActivity.class).setup().get();
        RecyclerView tiles = grid.findViewById(R.id.service_tiles_recycler_view);
        assertTrue(rows(tiles, screens.size()));
        // findViewHolderForAdapterPosition returns null for rows that were never laid out, so the
        // layout must come first.
        layOut(grid);
        for (int i = 0; i < screens.size(); i++) {
            View tile = tiles.findViewHolderForAdapterPosition(i).itemView;
            String title = ((TextView) tile.findViewById(R.id.service_title)).getText().toString();
            tile.performClick();
            // getNextStartedActivity consumes the intent, so each pass sees only the start caused
            // by its own tile.
            Intent next = shadowOf(grid).getNextStartedActivity();
            assertEquals(title, screens.get(title).getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void notdiensteListsTheTownshipsEntriesAndItsTilesOpenTheDialer() {
        NotdiensteActivity screen = Robolectric.buildActivity(NotdiensteActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.notdienste_recycler_view);
        // The default tab lists three entries, among them a Bregenz pharmacy.
        assertTrue(rows(list, 3));
        layOut(screen);
        assertTrue(AppHost.screenText(screen).contains("Stadt-Apotheke Bregenz"));

        screen.findViewById(R.id.dornbirn_text_view).performClick();
        assertTrue(shows(screen, "Marktplatz-Apotheke"));
        // Switching township replaces the list instead of adding to it.
        assertFalse(AppHost.screenText(screen).contains("Stadt-Apotheke Bregenz"));

        for (int number : new int[] {112, 122, 133, 144}) {
            // Tile ids are built from the number, e.g. 112 gives "linear_layout_112", whose tile
            // must dial "tel:112".
            LinearLayout tile = screen.findViewById(screen.getResources().getIdentifier("linear_layout_" + number, "id", screen.getPackageName()));
            tile.performClick();
            Intent dial = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:" + number, dial.getDataString());
        }
    }

    @Test
    public void notdiensteCurrentLocationTabListsTheTownshipOfThePosition() {
        SharedPreferencesCache.putString(RuntimeEnvironment.getApplication(), "location_lat", "47.4125"); // Dornbirn
        // With a stored position the current-location tab is the default; after switching to
        // Bregenz and back it must show that position's township again.
        SharedPreferencesCache.putString(RuntimeEnvironment.getApplication(), "location_lon", "9.7417");
        NotdiensteActivity screen = Robolectric.buildActivity(NotdiensteActivity.class).setup().get();
        assertTrue(shows(screen, "Marktplatz-Apotheke"));
        screen.findViewById(R.id.bregenz_text_view).performClick();
        assertTrue(shows(screen, "Stadt-Apotheke Bregenz"));
        screen.findViewById(R.id.aktueller_ort_text_view).performClick();
        assertTrue(shows(screen, "Marktplatz-Apotheke"));
    }

    @Test
    public void hochzeitenRowWithoutImageShowsNoPictureOfTheRowBefore() {
        HochzeitenActivity screen = Robolectric.buildActivity(HochzeitenActivity.class).setup().get();
        // One entry has an image URL and one has null, to test a row reused from an image to no
        // image.
        HochzeitenAdapter adapter = new HochzeitenAdapter(screen, Arrays.asList(
                new HochzeitenItem("https://api.newsportal.example/img/weddings/7101.png", "Mit Bild"), new HochzeitenItem(null, "Ohne Bild")));
        HochzeitenAdapter.ViewHolder row = adapter.onCreateViewHolder(screen.findViewById(R.id.hochzeiten_recycler_view), 0);
        // A fixed width and free height give the row and its image view a real size before
        // binding.
        row.itemView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.itemView.layout(0, 0, 1080, row.itemView.getMeasuredHeight());
        ImageView image = row.itemView.findViewById(R.id.hochzeiten_item_image);
        adapter.onBindViewHolder(row, 0);
        // Waits until the drawable is something other than the placeholder, i.e. the first entry's
        // image has loaded.
        assertTrue(AppHost.waitFor(() -> image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.hochzeiten_service_bg_image, 20000));
        adapter.onBindViewHolder(row, 1); // the row recycled for the entry without an image
        // Binding the entry without an image must put the placeholder back rather than keep the
        // previous entry's picture.
        assertEquals(R.drawable.hochzeiten_service_bg_image, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void spritpreiseFiltersByTheSearchText() {
        SpritpreiseActivity screen = Robolectric.buildActivity(SpritpreiseActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.spritpreise_recycler_view);
        assertTrue(rows(list, 3));

        ((SearchView) screen.findViewById(R.id.spritpreise_service_search_view)).setQuery("hard", false);
        // Checked at once, so the filter must apply synchronously.
        assertEquals(1, list.getAdapter().getItemCount());
        layOut(screen);
        String text = AppHost.screenText(screen);
        assertTrue(text.contains("Seetankstelle Hard"));
        assertFalse(text.contains("Autohof Wolfurt"));
    }

    @Test
    public void weatherwarningShowsOneCardPerWarningWithTheAreasOfEqualIdentifiers() {
        // Two entries share IDENTIFIER W1 with different areas, and a third has W2.
        String warnings = "["
                + "{\"IDENTIFIER\":\"W1\",\"AREADESC\":\"Bregenz\",\"SEVERITY\":\"Moderate\",\"HEADLINE\":\"Sturmböen\",\"EC_GROUP\":\"WIND\","
                + "\"ONSET\":\"2024-01-10T06:00:00Z\",\"EXPIRES\":\"2024-01-10T18:00:00Z\",\"DESCRIPTION\":\"Böen bis 90 km/h\"},"
                + "{\"IDENTIFIER\":\"W1\",\"AREADESC\":\"Dornbirn\",\"SEVERITY\":\"Moderate\",\"HEADLINE\":\"Sturmböen\",\"EC_GROUP\":\"WIND\","
                + "\"ONSET\":\"2024-01-10T06:00:00Z\",\"EXPIRES\":\"2024-01-10T18:00:00Z\",\"DESCRIPTION\":\"Böen bis 90 km/h\"},"
                + "{\"IDENTIFIER\":\"W2\",\"AREADESC\":\"Bludenz\",\"SEVERITY\":\"Severe\",\"HEADLINE\":\"Starker Schneefall\",\"EC_GROUP\":\"SNOWFALL\","
                + "\"ONSET\":\"2024-01-10T00:00:00Z\",\"EXPIRES\":\"2024-01-11T00:00:00Z\",\"DESCRIPTION\":\"30 cm Neuschnee\"}]";
        Intent intent = new Intent().putExtra("detail_data", warnings);
        ActivityWeatherwarning screen = Robolectric.buildActivity(ActivityWeatherwarning.class, intent).setup().get();

        LinearLayout cards = screen.findViewById(R.id.weatherwarning_wrapper);
        // Warnings are grouped by IDENTIFIER into cards, so three entries give two cards, and the
        // areas of W1 are joined with ", " in input order.
        assertEquals(2, cards.getChildCount());
        assertEquals("Bregenz, Dornbirn", ((TextView) cards.getChildAt(0).findViewById(R.id.warning_area_wide)).getText().toString());
        assertEquals("Bludenz", ((TextView) cards.getChildAt(1).findViewById(R.id.warning_area_wide)).getText().toString());
        assertEquals("Starker Schneefall", ((TextView) cards.getChildAt(1).findViewById(R.id.warning_headline)).getText().toString());
    }
}
