/*
 * Tests ActivityMenu as opened for cube position 1. Typing in the search field starts an
 * asynchronous lookup against the StubServer, and the list adapter fills with MenuItem rows.
 * Tapping a row sets the activity result and appends the choice to a history stored as a JSON
 * array under "news1" in SharedPreferencesCache. The second test feeds a response directly into
 * apiResponseReceived to check how each entry's township is taken from its own element.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.russmedia.com.newsportalapps_v3.AppHost;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.dataobjects.MenuItem;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The menu of the Gemeinde page: live search against the stand-in, the choice as result, the history. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMenuTest {

    @Before
    public void server() {
        AppHost.startServer();
        ArticleScreensTest.appConfigLoaded();
    }

    /** The menu as the shell's menu button opens it on the Gemeinde page (cube position 1). */
    private static ActivityMenu openMenu() {
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class,
                new Intent().putExtra("cube_position", 1).putExtra("design", 0)).setup().get();
        // The search view appears only after asynchronous setup, so the helper polls for it for up
        // to 20000 ms.
        assertTrue(AppHost.waitFor(() -> menu.findViewById(R.id.search_view) != null, 20000));
        return menu;
    }

    private static String title(ListView list, int position) {
        // Adapter items are MenuItem objects, and the title is read straight from the item rather
        // than from the row view.
        return ((MenuItem) list.getAdapter().getItem(position)).title;
    }

    @Test
    public void typingAPlaceListsTheMatchesAndTheChoiceIsReturnedAndKeptInTheHistory() throws Exception {
        // Five entries are prefilled so that saving a new choice must push the oldest one out.
        SharedPreferencesCache.putString(RuntimeEnvironment.getApplication(), "news1",
                "[\"Bregenz/Bregenz\",\"Hard/Hard\",\"Egg/Egg\",\"Bludenz/Bludenz\",\"Hohenems/Hohenems\"]");
        ActivityMenu menu = openMenu();
        ListView list = menu.findViewById(R.id.menu_items);
        ((EditText) menu.findViewById(R.id.search_view)).setText("Do");
        // Both conditions are polled together because the adapter may briefly hold rows from
        // before the query.
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 2 && "Dornbirn".equals(title(list, 1)), 20000));

        ListAdapter adapter = list.getAdapter();
        // performItemClick with position 1 and id 1 calls the list's item listener as a real tap
        // on the second row would.
        list.performItemClick(adapter.getView(1, null, list), 1, 1);
        // The chosen row's url and view type come back as result extras, keyed by the string
        // resources the caller reads.
        assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
        Intent result = shadowOf(menu).getResultIntent();
        assertEquals("https://api.newsportal.example/1.1/at/volat/hyperlocal?township=Dornbirn",
                result.getStringExtra(menu.getString(R.string.menu_item_url_tag)));
        assertEquals("nativeview", result.getStringExtra(menu.getString(R.string.menu_item_viewtype_tag)));

        // at most 5 entries: the oldest one went
        JSONArray history = new JSONArray(SharedPreferencesCache.getString(menu, "news1", null));
        assertEquals(5, history.length());
        // Five stored entries plus Dornbirn makes six, so Bregenz at index 0 is dropped. Hard
        // moves to the front, and the new entry is appended last in the title/title form.
        assertEquals("Hard/Hard", history.getString(0));
        assertEquals("Dornbirn/Dornbirn", history.getString(4));

        // Reopening the menu and typing "D" must give six rows with Dornbirn second, so the
        // history written above feeds the next search list.
        ActivityMenu again = openMenu();
        ListView list2 = again.findViewById(R.id.menu_items);
        ((EditText) again.findViewById(R.id.search_view)).setText("D");
        assertTrue(AppHost.waitFor(() -> list2.getAdapter().getCount() == 6, 20000));
        assertEquals("Dornbirn", title(list2, 1));
    }

    @Test
    public void aResultWithoutTownshipLeavesTheNextResultWithItsOwnTownship() {
        ActivityMenu menu = openMenu();
        ListView list = menu.findViewById(R.id.menu_items);
        ((EditText) menu.findViewById(R.id.search_view)).setText("Do");
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 2 && "Dornbirn".equals(title(list, 1)), 20000));

        // The first element has no township and the second has one. The count stays at two, and
        // the second item's url must end in township=Dornbirn, so no value from the first element
        // leaks into the next.
        menu.apiResponseReceived("[{\"title\":\"Vorarlberg\"},{\"title\":\"Dornbirn\",\"township\":\"Dornbirn\"}]", 19);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Dornbirn", title(list, 1));
        assertTrue(((MenuItem) list.getAdapter().getItem(1)).url.endsWith("township=Dornbirn"));
    }
}
