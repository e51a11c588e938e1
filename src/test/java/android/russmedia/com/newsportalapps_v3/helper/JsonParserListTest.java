/*
 * Feeds one JSON list holding one element of each type through JsonParser.getListElements and
 * checks that the items come out in the same order. It also checks selected fields of the teaser,
 * ad, gallery and premium widget, and what the article cache holds afterwards. A second test turns
 * off ad output, wraps the items in RMListData and sorts them by the list's configured sort key.
 * Both tests read the same classpath resource through json.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.russmedia.com.newsportalapps_v3.activities.ActivityPopup;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.caching.ArticleDetailCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.Advertisement;
import android.russmedia.com.newsportalapps_v3.dataobjects.ArticleDetail;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListAd;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListNews;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.MediaSlider;
import android.russmedia.com.newsportalapps_v3.dataobjects.PremiumContentWidget;
import android.russmedia.com.newsportalapps_v3.dataobjects.RMListData;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The list factory: one element of each type in, the list items in the same order out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonParserListTest {

    /**
     * Reads a classpath resource as UTF-8 text; a missing resource makes getResourceAsStream
     * return null, and the read then throws a NullPointerException.
     */
    public static JSONObject json(String resource) throws Exception {
        try (InputStream in = JsonParserListTest.class.getResourceAsStream(resource)) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void everyElementTypeBecomesItsListItemInOrder() throws Exception {
        // Built without setup, so no lifecycle callback runs; the activity only serves as the
        // parser's context.
        RMActivity activity = Robolectric.buildActivity(ActivityPopup.class).get();
        ArticleDetailCache cache = new ArticleDetailCache();
        // The ad table holds only a default channel, which the ad alias check below relies on.
        Advertisement ads = new Advertisement(new JSONObject("{\"default\":[{\"banner_top\":\"portal_top\"}]}"));

        // The cache is passed so that elements carrying full article content are stored in it.
        ArrayList<ListObject> items = JsonParser.getListElements(activity, cache, null, "test",
                json("/core/list-all-types.json"), false, ads, "?template=app", true);

        List<Integer> types = new ArrayList<>();
        for (ListObject item : items) {
            types.add(item.getListType());
        }
        // Twenty type codes, one per element in input order; index 3 is the ad (type 5), index 5
        // the gallery (31) and index 18 the premium widget (33).
        assertEquals(Arrays.asList(2, 48, 4, 5, 55, 31, 16, 13, 14, 17, 19, 20, 21, 24, 26, 27, 28, 32, 33, 34), types);

        ListNews teaser = (ListNews) items.get(0);
        assertEquals(123456, teaser.get_article_id());
        assertEquals(3, teaser.get_media().comment_count);
        assertEquals(1, teaser.get_media().addArticles.size());
        // the ad's alias comes from the ad table (no "homepage" channel there, so "default")
        assertEquals("portal_top", ((ListAd) items.get(3)).get_alias());
        // the gallery keeps its picture and the ad between the pictures
        MediaSlider gallery = (MediaSlider) items.get(5);
        assertEquals("555", gallery.getItems().get(0).getGallery_id());
        assertTrue(gallery.getItems().get(1).getPic_url().startsWith("ad//"));
        assertEquals(1, ((PremiumContentWidget) items.get(18)).getElements().size());

        // the article that came with its content is ready to open; the teaser without is not
        ArticleDetail detail = (ArticleDetail) Utils.deSerialize(cache.get("123458"));
        assertEquals("123458", detail.getId());
        assertTrue(detail.isRequirePlusAbo());
        assertNull(cache.get("123456"));
    }

    @Test
    public void adsAreLeftOutOnRequestAndDateSortMovesOnlyTeasers() throws Exception {
        RMActivity activity = Robolectric.buildActivity(ActivityPopup.class).get();
        JSONObject list = json("/core/list-all-types.json");
        // With the sixth argument true and no cache or ad table, no item of type 5 or 55 is
        // produced.
        ArrayList<ListObject> items = JsonParser.getListElements(activity, null, null, "test", list, true, null, "", false);
        for (ListObject item : items) {
            assertTrue(item.getListType() != 5 && item.getListType() != 55);
        }

        RMListData data = new RMListData(JsonParser.getConfig(list), items);
        // The sort key is read from the list's config>meta object.
        data.sort(JsonParser.getString(JsonParser.nestedJSONObject(list, "config>meta"), "sortKey"));
        // After sorting, the teaser that was first ends second and the other teaser moves ahead of
        // it, while the type 4 item stays third.
        assertEquals(123458, ((ListNews) data.get_list_data().get(0)).get_article_id());
        assertEquals(123456, ((ListNews) data.get_list_data().get(1)).get_article_id());
        assertEquals(4, data.get_list_data().get(2).getListType());
    }
}
