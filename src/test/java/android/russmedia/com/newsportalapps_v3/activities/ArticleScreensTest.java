/*
 * Reaches article, category, in-app browser, popup and gallery screens the way the app does:
 * through navigateTo, taps on teaser text, direct method calls and extras. The next activity is
 * then built from the intents the shadow activity recorded. The static helpers appConfigLoaded,
 * started, text and tap are also used by the other test classes in this package. The StubServer
 * supplies all content, and some tests reshape its stored JSON or register extra routes before the
 * screen loads.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.russmedia.com.newsportalapps_v3.AppHost;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListNews;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.fragments.RMFragment;
import android.russmedia.com.newsportalapps_v3.intelligence.RMListRVAdapter;
import android.russmedia.com.newsportalapps_v3.misc.CMPUtil;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.analytics.Tracker;
import com.tormeto.engagement.EngagementEngine;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;

/** Article, category, in-app browser and gallery screens, each reached the way the app reaches it. */
@RunWith(RobolectricTestRunner.class)
public class ArticleScreensTest {

    /**
     * Category endpoints the StubServer serves, shared by several tests.
     */
    static final String VORARLBERG = "https://api.newsportal.example/1.1/at/volat/category/vorarlberg";
    static final String SPORT = "https://api.newsportal.example/1.1/at/volat/category/sport";

    @Before
    public void server() {
        AppHost.startServer();
    }

    /** What the first start of any screen does: the app config is fetched and kept in the JsonCache. */
    static void appConfigLoaded() {
        // A gallery with empty JSON is used only to trigger the config fetch. The wait ends when
        // the pageconfig entry is in its JsonCache.
        ActivityGallery any = Robolectric.buildActivity(ActivityGallery.class, new Intent().putExtra("json", "{}")).setup().get();
        assertTrue(AppHost.waitFor(() -> any.getJsonCache().getJsonObject(any.getString(R.string.pageconfig)) != null, 20000));
    }

    /** Starts the last activity of the given class that the activity asked for. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T started(Activity from, Class<T> cls) {
        // Drains recorded started intents in order and discards those for other classes. A later
        // call will not see intents consumed here, and it returns null when none match.
        for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                return Robolectric.buildActivity(cls, next).setup().get();
            }
        }
        return null;
    }

    /**
     * Depth-first, returning the first TextView in child order whose characters equal the text, or
     * null if there is none.
     */
    static TextView text(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A tap on the text, handled by the nearest view that listens for clicks. */
    static void tap(Activity a, String label) {
        View v = text(a.getWindow().getDecorView(), label);
        // Climbs from the text to the first ancestor with a click listener. The climb stops with
        // null at the root, whose parent is not a View.
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        assertNotNull(label, v);
        v.performClick();
    }

    static boolean shows(Activity a, String text) {
        return AppHost.waitFor(() -> AppHost.screenText(a).contains(text), 20000);
    }

    @Test
    public void aCategoryLinkInTheShellOpensTheCategoryWithItsList() {
        // Both first-start flags are stored false before CubeActivity is built, so its first-start
        // branches are not taken.
        SharedPreferencesCache.putBoolean(RuntimeEnvironment.getApplication(), "first_open", false);
        SharedPreferencesCache.putBoolean(RuntimeEnvironment.getApplication(), "first_new_features", false);
        CubeActivity cube = Robolectric.buildActivity(CubeActivity.class).setup().get();
        // The pager, adapter and fragment list are set asynchronously, and navigateTo is only
        // called once all three exist.
        assertTrue(AppHost.waitFor(() -> cube.mPager != null && cube.mAdapter != null && cube.fragmentList != null, 20000));

        cube.navigateTo(VORARLBERG, "listview", "Vorarlberg", 0);
        ActivityCategory category = started(cube, ActivityCategory.class);
        assertNotNull(category);
        assertTrue(shows(category, "Neue Radwege im ganzen Land"));
    }

    @Test
    public void aTeaserOpensItsArticleLoadedById() {
        appConfigLoaded();
        ActivityCategory category = Robolectric.buildActivity(ActivityCategory.class,
                new Intent().putExtra("category_url", VORARLBERG).putExtra("design", 0)).setup().get();
        assertTrue(shows(category, "Neue Radwege im ganzen Land"));

        // The tap climbs to the teaser row's listener. The started article must carry the teaser's
        // id, 1001, and load the body by that id.
        tap(category, "Neue Radwege im ganzen Land");
        ActivityArticleDetail article = started(category, ActivityArticleDetail.class);
        assertEquals("1001", article.getIntent().getStringExtra("id"));
        assertTrue(shows(article, "Das Land baut bis 2028 rund 60 Kilometer neue Radwege."));
        WebView content = article.findViewById(R.id.article_webview);
        // The body goes into the WebView through loadDataWithBaseURL, so the loaded data is
        // checked rather than a url.
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("60 Kilometer neue Radwege"));

        // a link with a query keeps it and gets the consent parameter added
        while (shadowOf(article).getNextStartedActivity() != null) { }
        // Calls the WebViewClient directly, as a tap on that link would.
        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "https://www.example.org/bericht?ref=app");
        Uri opened = shadowOf(article).getNextStartedActivity().getData();
        assertEquals("app", opened.getQueryParameter("ref"));
        assertEquals("consentmanager", opened.getQueryParameter("mobilecmp"));
        // a link of the new engagement pattern is opened natively, once
        EngagementEngine.getInstance().initConnection(article, null, null, false); // as the shell does
        // The double slash and the entry parameter are the link form. The opened url must be the
        // entry path on the same host with a query appended.
        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "https://points.newsportal.example//open?entry=/me/shop");
        assertTrue(shadowOf(article).getNextStartedActivity().getDataString().startsWith("https://points.newsportal.example/me/shop?"));
        // Nothing else was started, so the link opened exactly once.
        assertNull(shadowOf(article).getNextStartedActivity());
    }

    @Test
    public void anArticleWhoseMetaHasAVideoAndATownThatAreNoObjectsStillOpens() throws Exception {
        JSONObject json = new JSONObject(StubServer.data("articles/1001.json"));
        // The meta video image becomes false and the town an empty string where objects are
        // expected, and the article id becomes 1099.
        json.getJSONArray("elements").getJSONObject(0).put("id", 1099).getJSONObject("meta")
                .put("brightcove_videoimage", false).put("mytown", "");
        // A route for 1099 serves the changed JSON, so the screen loads it by id like any article.
        StubServer.route("api.newsportal.example", "/1.1/at/volat/article/1099", request -> StubServer.Response.json(json.toString()));
        appConfigLoaded();
        ActivityArticleDetail article = Robolectric.buildActivity(ActivityArticleDetail.class,
                new Intent().putExtra("id", "1099")).setup().get();
        assertTrue(shows(article, "Das Land baut bis 2028 rund 60 Kilometer neue Radwege."));
    }

    @Test
    public void aCategoryScreenSendsItsPageViewLoadsEachPageOnceAndOpensATeaserFromItsList() {
        appConfigLoaded();
        // A consent string is stored before the screen starts, and the page view is then expected
        // to reach the Tracker.
        new CMPUtil(RuntimeEnvironment.getApplication()).setCmpString("Y21wOllPVVJfQ01QX0lEOmFjY2VwdC1hbGw");
        // Hits and received requests are cleared so that the counts below cover only this screen.
        Tracker.sentHits().clear();
        StubServer.clearReceived();
        ActivityCategory category = Robolectric.buildActivity(ActivityCategory.class,
                new Intent().putExtra("category_url", SPORT).putExtra("design", 0)).setup().get();
        assertTrue(shows(category, "Skicross: Heimsieg am Montafon"));
        // The page view is the hit whose &cd value is category/sport.
        assertTrue(AppHost.waitFor(() -> Tracker.sentHits().stream().anyMatch(hit -> "category/sport".equals(hit.get("&cd"))), 20000));

        RMFragment list = (RMFragment) category.getSupportFragmentManager().findFragmentById(R.id.category_container);
        RMListRVAdapter rows = (RMListRVAdapter) ((RecyclerView) category.findViewById(R.id.categoryListView)).getAdapter();
        assertTrue(AppHost.waitFor(() -> { // the list's end: page 2's teaser 1304
            list.loadmore();
            return rows.getItems().stream().anyMatch(item -> item instanceof ListNews && ((ListNews) item).get_article_id() == 1304);
        }, 20000));
        // Keeps calling loadmore for about a second after the last page. The lambda returns false,
        // so the wait always runs its full time and its result is ignored.
        AppHost.waitFor(() -> {
            list.loadmore(); // at the end of the list
            return false;
        }, 1000);
        // Despite the repeated calls, page 2 was requested exactly once.
        assertEquals(1, StubServer.received("category/sport").stream().filter(r -> "2".equals(r.param("page"))).count());

        tap(category, "Skicross: Heimsieg am Montafon");
        ActivityArticleDetail article = started(category, ActivityArticleDetail.class);
        // An article opened from the list gets its data in the articleDetail extra instead of
        // loading by id.
        assertNotNull(article.getIntent().getStringExtra("articleDetail"));
        assertTrue(shows(article, "Skicross: Heimsieg am Montafon"));
    }

    @Test
    public void aPaidArticleFromAPushShowsOnlyItsTeaserAndTheLoginHint() {
        appConfigLoaded();
        ActivityArticleDetail article = Robolectric.buildActivity(ActivityArticleDetail.class,
                new Intent().putExtra("id", "1003").putExtra("push", true)).setup().get();
        assertTrue(shows(article, "Hintergrund: Was der neue Landeshaushalt bedeutet"));
        assertTrue(AppHost.screenText(article).contains(article.getString(R.string.article_lock_login)));
        // A paid article loads nothing into the WebView. Only the teaser text and the login hint
        // are shown.
        assertNull(shadowOf((WebView) article.findViewById(R.id.article_webview)).getLastLoadDataWithBaseURL());

        tap(article, article.getString(R.string.article_lock_login_button));
        assertEquals(ActivityLogin.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLinkOutsideTheDomainOpensTheInAppBrowserOnThatUrl() {
        appConfigLoaded();
        ActivityCategory from = Robolectric.buildActivity(ActivityCategory.class,
                new Intent().putExtra("category_url", VORARLBERG)).setup().get();
        // The webview type with a url outside the app's domain leads to ActivityExtWebview, and
        // the given title appears on screen.
        from.navigateTo("https://www.example.org/bericht", "webview", "Ein Beitrag von example.org", 0);

        ActivityExtWebview browser = started(from, ActivityExtWebview.class);
        assertEquals("https://www.example.org/bericht", shadowOf((WebView) browser.findViewById(R.id.ext_webview)).getLastLoadedUrl());
        assertTrue(AppHost.screenText(browser).contains("Ein Beitrag von example.org"));
    }

    @Test
    public void aSliderPictureOpensTheGalleryAtThatPicture() {
        appConfigLoaded();
        ActivityCategory from = Robolectric.buildActivity(ActivityCategory.class,
                new Intent().putExtra("category_url", VORARLBERG)).setup().get();
        // Index 1 is zero-based, so the gallery opens on the second of five pictures and shows the
        // counter 2/5.
        from.openGalleryLink("501", 1, 0, false);

        ActivityGallery gallery = started(from, ActivityGallery.class);
        assertTrue(shows(gallery, "2/5"));
        assertEquals("Schnee am Pfänder", ((TextView) gallery.findViewById(R.id.gallery_image_title)).getText().toString());
    }

    @Test
    public void aGalleryWithoutAdsCountsTheLeftOutAdsOfItsSlider() throws Exception {
        JSONObject slider = new JSONObject(StubServer.data("articles/gallery/501.json"));
        // JSONArray.put(1, ...) replaces the element at index 1, so one picture becomes an ad and
        // four remain. With ads hidden, page 2 counts only pictures and shows 2/4.
        slider.getJSONArray("elements").put(1, new JSONObject("{\"type\":\"ad\",\"config\":{\"title\":\"gallery_ad\"}}"));
        ActivityGallery gallery = Robolectric.buildActivity(ActivityGallery.class, new Intent()
                .putExtra("json", slider.toString()).putExtra("page_nr", 2).putExtra("showAds", false)).setup().get();
        assertEquals("2/4", ((TextView) gallery.findViewById(R.id.gallery_counter)).getText().toString());
        assertEquals("Laternen in der Altstadt", ((TextView) gallery.findViewById(R.id.gallery_image_title)).getText().toString());
    }

    @Test
    public void aPopupReturnsTheTappedLinkAndTheSimplifiedWebViewShowsItsPage() {
        appConfigLoaded();
        ActivityCategory from = Robolectric.buildActivity(ActivityCategory.class,
                new Intent().putExtra("category_url", VORARLBERG)).setup().get();
        // The HTML is shown in ActivityPopup's WebView. Loading a link there must return that url
        // as a result and finish the popup.
        from.showPopup(null, "<a href=\"https://www.newsportal.example/agb\">AGB</a>");
        ActivityPopup popup = started(from, ActivityPopup.class);
        WebView page = popup.findViewById(R.id.popup_webview);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("AGB"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.newsportal.example/agb");
        assertEquals("https://www.newsportal.example/agb", shadowOf(popup).getResultIntent().getStringExtra("url"));
        assertTrue(popup.isFinishing());

        // ActivitySimplifiedWebView loads its url extra directly as the page url.
        ActivitySimplifiedWebView simple = Robolectric.buildActivity(ActivitySimplifiedWebView.class,
                new Intent().putExtra("url", "https://www.newsportal.example/einladung/abc")).setup().get();
        assertEquals("https://www.newsportal.example/einladung/abc",
                shadowOf((WebView) simple.findViewById(R.id.dashboardMainWebView)).getLastLoadedUrl());
    }
}
