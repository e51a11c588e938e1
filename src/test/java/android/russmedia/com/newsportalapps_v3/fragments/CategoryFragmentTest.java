/*
 * Robolectric tests cover the first fragment of CubeActivity, a CategoryFragment whose
 * RMListRVAdapter holds dashboard items fetched page by page from the local server. setUp waits
 * until the adapter has items, then lays the window out at 360x640, the same numbers as the
 * w360dp-h640dp qualifier. layOut is called again after every scroll so the RecyclerView places
 * its rows. The tests bind rows directly through the adapter, drive loadmore, scrolling and
 * refresh, and read StubServer's record to check which pages and widget data were fetched.
 */
package android.russmedia.com.newsportalapps_v3.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.russmedia.com.newsportalapps_v3.AppHost;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.CubeActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListAd;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListNews;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.MediacenterElement;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.VPlusSlider;
import android.russmedia.com.newsportalapps_v3.intelligence.RMListRVAdapter;
import android.russmedia.com.newsportalapps_v3.viewholder.MediacenterViewHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.android.volley.NetworkDispatcher;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stubserver.StubServer;

/**
 * The dashboard of the shell: its items from the stand-in, load more, refresh, deferred widgets, sliders.
 * The screen has the size layOut() lays out, so the window's own frames keep the same layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CategoryFragmentTest {

    /**
     * The number of items in one page. A refresh leaves exactly 14, and index 14 is the first item
     * of page two.
     */
    private static final int PAGE_SIZE = 14;
    /**
     * The item count once every page is loaded. Reaching it takes the requests for pages 2 and 3.
     */
    private static final int ALL = 35;
    private CubeActivity cube;
    private CategoryFragment dashboard;

    @Before
    public void start() {
        AppHost.startServer();
        StubServer.clearReceived();
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferencesCache.putBoolean(app, "first_open", false);
        SharedPreferencesCache.putBoolean(app, "first_new_features", false);
        cube = Robolectric.buildActivity(CubeActivity.class).setup().get();
        // Waits for the fragment list, the first fragment's adapter and at least one item. The
        // cast assumes the first fragment is a CategoryFragment.
        assertTrue(AppHost.waitFor(() -> cube.fragmentList != null && !cube.fragmentList.isEmpty()
                && ((CategoryFragment) cube.fragmentList.get(0)).adapter != null
                && ((CategoryFragment) cube.fragmentList.get(0)).adapter.getItemCount() > 0, 20000));
        dashboard = (CategoryFragment) cube.fragmentList.get(0);
        layOut();
    }

    private void layOut() {
        View root = cube.getWindow().getDecorView();
        // Exact measure specs followed by layout at the origin, so the decor view and its children
        // take fixed bounds whatever the window's own frames do.
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 360, 640);
    }

    /** Runs the main looper with its clock going on (animations, smooth scrolls) until the condition holds. */
    private static boolean runUntil(BooleanSupplier condition, long millis) {
        // Advances the clock 50 ms at a time and checks after each step, with a short settle in
        // between. A 5000 ms budget allows at most 100 steps, and the final check repeats once
        // after the loop.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            AppHost.settle(10);
        }
        return condition.getAsBoolean();
    }

    private int count() {
        return dashboard.adapter.getItemCount();
    }

    /** Asks for next pages (one at a time, as the fragment allows) until the list is complete. */
    private void loadAllPages() {
        assertTrue(AppHost.waitFor(() -> {
            // The wait ends only when the count is exactly ALL. A list that grew past 35 would
            // keep failing until the 15000 ms timeout.
            dashboard.loadmore();
            return count() == ALL;
        }, 15000));
    }

    private static String texts(View v) {
        // Collects the text of every TextView depth first in child order, one line each, so a test
        // can search all the text a row renders.
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The row of the first item of the type, scrolled into the list. */
    private RecyclerView.ViewHolder rowOf(int listType) {
        int pos = -1;
        // The pos < 0 condition stops the loop at the first item of the type.
        for (int i = 0; i < count() && pos < 0; i++) {
            if (dashboard.adapter.getItems().get(i).getListType() == listType) {
                pos = i;
            }
        }
        assertTrue("no item of type " + listType, pos >= 0);
        final int position = pos;
        // scrollToPosition only requests the scroll. Calling layOut on each poll makes the
        // RecyclerView lay out and create the holder for that position.
        dashboard.recyclerView.scrollToPosition(position);
        assertTrue(AppHost.waitFor(() -> {
            layOut();
            return dashboard.recyclerView.findViewHolderForAdapterPosition(position) != null;
        }, 20000));
        return dashboard.recyclerView.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void theDashboardShowsEveryItemTypeInItsHolder() {
        assertTrue(AppHost.waitFor(() -> AppHost.screenText(cube).contains("Neue Radwege im ganzen Land"), 20000));
        loadAllPages();

        Map<Integer, String> holders = new HashMap<>();
        // Keys are the values of getItemViewType, each mapped to the simple class name of the
        // holder that type must get.
        for (int t : new int[]{0, 2, 3, 8, 9, 45, 46, 47, 48}) holders.put(t, "AufmacherViewHolder");
        holders.put(4, "WeatherViewHolder");
        holders.put(5, "AdsViewHolder");
        holders.put(55, "NativeAdsViewHolder");
        holders.put(6, "MediaSliderViewHolder");
        holders.put(16, "MediaSliderViewHolder");
        holders.put(31, "MediaSliderViewHolder");
        holders.put(13, "RadioplayerViewHolder");
        holders.put(14, "RadiochartsViewHolder");
        holders.put(24, "ServiceWidgetViewHolder");
        holders.put(26, "MostEverythingViewHolder");
        holders.put(27, "MediacenterViewHolder");
        holders.put(28, "StickyVideoWidgetViewHolder");
        holders.put(33, "PremiumContentViewHolder");
        holders.put(34, "PremiumContentCountViewHolder");
        for (int t : new int[]{17, 19, 20, 21, 32}) holders.put(t, "ElementViewHolder");

        RMListRVAdapter adapter = dashboard.adapter;
        Set<Integer> seen = new HashSet<>();
        StringBuilder shown = new StringBuilder();
        // Builds and binds a fresh holder for every position outside the RecyclerView, so every
        // item gets bound even if it never scrolls into view.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            int type = adapter.getItemViewType(i);
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(dashboard.recyclerView, type);
            adapter.onBindViewHolder(holder, i);
            // A type missing from the map looks up null and fails the test, with the type in the
            // message.
            assertEquals("list type " + type, holders.get(type), holder.getClass().getSimpleName());
            seen.add(type);
            shown.append(texts(holder.itemView));
            if (type == ListObject.List_Type_MostEverything) {
                // The MostEverything row must show two entries in its list.
                assertEquals(2, ((LinearLayout) holder.itemView.findViewById(R.id.mostread_everything_list)).getChildCount());
            }
        }
        // Every mapped type must appear at least once in the full list, and no unmapped type may
        // appear.
        assertEquals(holders.keySet(), seen);
        String text = shown.toString();
        assertTrue(text.contains("Im Video: Die neue Seilbahn in Bewegung"));
        assertTrue(text.contains("V+: Die Geschichte hinter dem neuen Landeshaushalt"));
        assertTrue(text.contains("12 zusätzliche Artikel"));
        assertTrue(text.contains("Die Rheintalautobahn ist wieder frei."));
        assertTrue(text.contains(cube.getString(R.string.feed_radio_live)));
    }

    @Test
    public void scrollingNearTheEndAppendsTheNextPages() {
        ListObject first = dashboard.adapter.getItems().get(0);
        assertTrue(AppHost.waitFor(() -> {
            // Scrolls 600 px per poll and lays out again, so the fragment sees the end approach
            // and asks for the next page.
            dashboard.recyclerView.scrollBy(0, 600);
            layOut();
            return count() == ALL;
        }, 15000));
        // Pages 2 and 3 must each have been requested from the dashboard path.
        assertTrue(StubServer.received("volat/dashboard").stream().anyMatch(r -> "2".equals(r.param("page"))));
        assertTrue(StubServer.received("volat/dashboard").stream().anyMatch(r -> "3".equals(r.param("page"))));
        // The first item is the same object as before, so appending keeps the loaded items instead
        // of rebuilding the list.
        assertTrue(first == dashboard.adapter.getItems().get(0));
        // Position PAGE_SIZE, 14, is the first item of page two: a PremiumContentCount item.
        assertEquals(ListObject.List_Type_PremiumContentCount, dashboard.adapter.getItems().get(PAGE_SIZE).getListType());
    }

    private static long volleyThreads() {
        // Counts the live Volley NetworkDispatcher threads in the whole JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void pullToRefreshReloadsThePage() throws Exception {
        // Counted before any loading, so the later difference covers only the threads started by
        // this test's loads and refresh.
        long threads = volleyThreads();
        loadAllPages();
        StubServer.clearReceived();

        SwipeRefreshLayout swipe = dashboard.getView().findViewById(R.id.swipeContainer);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field by
        // reflection. Setting refreshing from code does not call the listener, so the test calls
        // it itself after showing the spinner.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();

        // The refresh is done when the page-one request arrived, the list is back to 14 items and
        // the spinner is off.
        assertTrue(AppHost.waitFor(() -> !StubServer.received("/1.1/at/volat/dashboard").isEmpty()
                && count() == PAGE_SIZE && !swipe.isRefreshing(), 20000));
        // three loads, and the page's request queue stays the one it had
        assertTrue(volleyThreads() - threads < 8);
    }

    @Test
    public void nullDataLeavesTheListAsItIs() {
        int shown = count();
        // Null data must leave the item count unchanged.
        dashboard.dataReceived(null, false);
        assertEquals(shown, count());
    }

    @Test
    public void anAdAsksWithThePagesCategoryEncoded() throws Exception {
        // Takes the first ad item of the list. get() throws if there is none.
        ListAd ad = (ListAd) dashboard.adapter.getItems().stream().filter(item -> item instanceof ListAd).findFirst().get();
        // A category description with a space and an ampersand. getQueryParameter decodes, so
        // getting the whole value back shows it went into one encoded parameter rather than being
        // split at the "&".
        JSONObject page = new JSONObject().put("meta", new JSONObject().put("category", new JSONObject().put("description", "Sport & Freizeit")));
        String url = cube.getAdvertisement().get_webview_url(ad.get_url(), cube, page, ad, null);
        assertEquals("Sport & Freizeit", Uri.parse(url).getQueryParameter("categoryDescription"));
    }

    /** A media center with one video in each category. */
    private MediacenterElement mediacenter(String... categories) throws Exception {
        JSONArray elements = new JSONArray();
        for (String category : categories) {
            // Each category gets one video whose title is the category, with a fixed date,
            // duration, image and video source.
            JSONObject video = new JSONObject().put("publishedAt", "2026-12-14T08:00:00").put("title", category).put("duration", "1:00 min")
                    .put("image", new JSONObject().put("imagedetails", new JSONObject().put("src", "https://api.newsportal.example/img/video/v1.jpg")))
                    .put("video", new JSONObject().put("src", "https://api.newsportal.example/1.1/at/volat/video/v1.mp4"));
            // Each element pairs a category with a one-video array.
            elements.put(new JSONObject().put("category", category).put("video", new JSONArray().put(video)));
        }
        MediacenterElement element = new MediacenterElement(cube);
        element.processData(new JSONObject().put("config", new JSONObject().put("url", "services/video")).put("elements", elements));
        return element;
    }

    private MediacenterViewHolder row(MediacenterElement element) {
        MediacenterViewHolder row = (MediacenterViewHolder) dashboard.adapter.onCreateViewHolder(dashboard.recyclerView, ListObject.List_Type_Mediacenter);
        // Binds the element as position 0, which is how the tests rebind a row after changing
        // data.
        row.setCurrentItem(0, element);
        return row;
    }

    @Test
    public void theMediacentersThirdTabTakesAFewVideos() throws Exception {
        row(mediacenter("Vorarlberg", "Sport", "Welt")).itemView.findViewById(R.id.mediacenter_e3_outerLayout).performClick();
    }

    @Test
    public void youtubeConsentGivenElsewhereUncoversTheMediacenterOnItsNextBind() throws Exception {
        HashMap<String, Integer> consent = new HashMap<>();
        UserObject user = new UserObject("leser", "7", "Lea Leser", "leser@newsportal.example", null, null,
                null, null, true, false, false, false, consent, new ArrayList<>(), null, null, false, false, false, null);
        User.saveCurrentUser(cube, user);
        MediacenterElement element = mediacenter("Vorarlberg", "Sport", "Welt");
        MediacenterViewHolder row = row(element);
        View blocker = row.itemView.findViewById(R.id.article_pur_blocker_mediacenter);
        // Without a youtube entry in the consent map, the blocker covers the media center.
        assertEquals(View.VISIBLE, blocker.getVisibility());

        consent.put("youtube", 1);
        // The user is saved again after the put, and the row is only rebound after that, so the
        // bind reads the new consent.
        User.saveCurrentUser(cube, user);
        row.setCurrentItem(0, element);
        assertEquals(View.GONE, blocker.getVisibility());
    }

    @Test
    public void weatherAndServiceWidgetsFillInTheirDeferredData() {
        View weather = rowOf(ListObject.List_Type_Weather).itemView;
        // The weather row gets its text only after its own request to the weather path.
        assertTrue(AppHost.waitFor(() -> texts(weather).contains("Heute"), 20000));
        assertTrue(texts(weather).contains("sonnig"));
        assertFalse(StubServer.received("/1.1/at/volat/weather").isEmpty());

        View service = rowOf(ListObject.List_Type_Servicewidget).itemView;
        LinearLayout tiles = service.findViewById(R.id.additionalTileWrapper);
        // The service row's tiles appear only after the emergency-services data is fetched.
        assertTrue(AppHost.waitFor(() -> tiles.getChildCount() > 0, 20000));
        assertTrue(texts(service).contains("Notdienste"));
        assertFalse(StubServer.received("service/emergencyservices").isEmpty());
    }

    @Test
    public void aSliderPagesToTheNextPicture() {
        View slider = rowOf(ListObject.List_Type_Galleryslider).itemView;
        TextView counter = slider.findViewById(R.id.gallery_counter);
        TextView title = slider.findViewById(R.id.imagetitle);
        assertNotNull(counter);
        // runUntil rather than waitFor, because the slider's counter needs the looper's clock to
        // run. "1/3" is the first of three pictures.
        assertTrue(runUntil(() -> "1/3".contentEquals(counter.getText()), 20000));
        assertEquals("Sonnenaufgang am See", title.getText().toString());
        // a V+ slider's data binds the rows again, which stops a page turn in flight: the tap comes after it
        assertTrue(AppHost.waitFor(() -> dashboard.adapter.getItems().stream().noneMatch(item -> item instanceof VPlusSlider
                && ((VPlusSlider) item).isInit() && ((VPlusSlider) item).getData() == null), 20000));
        layOut();

        slider.findViewById(R.id.media_slider_next).performClick();
        // After the click, the clock runs with a layout on every step until the counter shows the
        // second picture.
        assertTrue(runUntil(() -> {
            layOut();
            return "2/3".contentEquals(counter.getText());
        }, 5000));
        assertEquals("Schnee am Pfänder", title.getText().toString());
    }

    @Test
    public void aRowBoundAgainShowsOnlyItsNewItem() {
        loadAllPages();
        RMListRVAdapter adapter = dashboard.adapter;
        // -1 means not found. "girls" is the news item with article id -10.
        int girls = -1, special = -1, media = -1, slider = -1;
        for (int i = 0; i < count(); i++) {
            ListObject item = adapter.getItems().get(i);
            if (item instanceof ListNews && ((ListNews) item).get_article_id() == -10) girls = i;
            if (item.getListType() == ListObject.List_Type_Special) special = i;
            if (item.getListType() == ListObject.List_Type_Mediaslider) media = i;
            if (item.getListType() == ListObject.List_Type_Slider) slider = i;
        }
        // a big teaser's row: the girls tile, then the first teaser
        RecyclerView.ViewHolder big = adapter.onCreateViewHolder(dashboard.recyclerView, ListObject.List_Type_Big);
        // The same holder is bound to the girls tile first, then to item 0. The visible headline,
        // hidden girls description and single media child show that the second bind replaced the
        // first.
        adapter.onBindViewHolder(big, girls);
        adapter.onBindViewHolder(big, 0);
        assertEquals(View.VISIBLE, big.itemView.findViewById(R.id.headline).getVisibility());
        assertEquals(View.GONE, big.itemView.findViewById(R.id.girls_description).getVisibility());
        assertEquals(1, ((ViewGroup) big.itemView.findViewById(R.id.pl_media)).getChildCount());

        // a special's row: the first teaser (served as a special) with its additional article, then a special without any
        ((ListNews) adapter.getItems().get(0)).set_type(ListObject.List_Type_Special);
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(dashboard.recyclerView, ListObject.List_Type_Special);
        adapter.onBindViewHolder(row, 0);
        ViewGroup more = row.itemView.findViewById(R.id.aufmacher_more);
        // Item 0 shows its one additional article, and rebinding to a special without any leaves
        // the container empty.
        assertEquals(1, more.getChildCount());
        adapter.onBindViewHolder(row, special);
        assertEquals(0, more.getChildCount());

        // a slider's row (either type is built alike): the media slider, then the slider, whose first picture it shows
        RecyclerView.ViewHolder sliders = adapter.onCreateViewHolder(dashboard.recyclerView, ListObject.List_Type_Mediaslider);
        adapter.onBindViewHolder(sliders, media);
        // The same holder is bound to the media slider first, then to the slider.
        adapter.onBindViewHolder(sliders, slider);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> pictures = ((RecyclerView) sliders.itemView.findViewById(R.id.media_slider_pager)).getAdapter();
        RecyclerView.ViewHolder picture = pictures.onCreateViewHolder(dashboard.recyclerView, pictures.getItemViewType(0));
        pictures.onBindViewHolder(picture, 0);
        assertTrue(texts(picture.itemView).contains("Fünf Routen im Tal."));
    }
}
