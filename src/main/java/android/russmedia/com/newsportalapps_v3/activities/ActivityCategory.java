/*
 * Hosts a CategoryFragment for one category url and acts as its parser. The fragment's downloads
 * come back as EventModel events, and the observer turns event type 4 into a fresh list and type 5
 * into more items appended below. Parsing stores complete article details in the screen's
 * ArticleDetailCache along the way. navigateTo then uses that cache, so an article teaser whose
 * detail came with the list opens without another download. Back is offered to the fragment first.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.caching.ArticleDetailCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.ArticleDetail;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.RMListData;
import android.russmedia.com.newsportalapps_v3.fragments.CategoryFragment;
import android.russmedia.com.newsportalapps_v3.fragments.RMFragment;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.models.ActionBarModel;
import android.russmedia.com.newsportalapps_v3.models.EventModel;

import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A category list (extra "category_url", design "design") in a screen of its own, with a back
 * button. The CategoryFragment loads the list and sends it through the EventModel; this screen
 * parses it like CubeActivity does and hands it back to the fragment.
 */
public class ActivityCategory extends RMActivity {

    private CategoryFragment fragment;
    /**
     * Shared by all pages of this screen, so details parsed from later pages are found by
     * navigateTo as well.
     */
    private ArticleDetailCache articleDetailCache;
    private int design;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        set_actionbar(null, ACTION_BAR_BACK);

        String url = getIntent().getStringExtra("category_url");
        // Design is 0 when the caller passes none.
        design = getIntent().getIntExtra("design", 0);
        articleDetailCache = new ArticleDetailCache();

        fragment = CategoryFragment.newInstance(url, 0, design, RMFragment.Page.Category, null, false, null);
        getSupportFragmentManager().beginTransaction().replace(R.id.category_container, fragment).commit();
    }

    @Override
    public void initObservers() {
        super.initObservers();
        // Titles the fragment asks for go into this screen's action bar, which keeps its back
        // button.
        ViewModelProviders.of(this).get(ActionBarModel.class).getRequest().observe(this, request ->
                set_actionbar(request.getTitle(), ACTION_BAR_BACK));

        ViewModelProviders.of(this).get(EventModel.class).getRequest().observe(this, eventData -> {
            int eventType = eventData.getEventType();
            // Other event types are ignored here.
            if (eventType != 4 && eventType != 5)
                return;
            JSONObject data = JsonParser.JSONObject(eventData.getEventData());
            ArrayList<ListObject> items = JsonParser.getListElements(this, articleDetailCache, null, "ActivityCategory", data, false,
                    getAdvertisement(), getString(R.string.article_template_add_ext), getResources().getBoolean(R.bool.redesign_aufmacher));
            // Type 4 replaces the fragment's data with the new items and the page config; type 5
            // only appends the items.
            if (eventType == 4)
                fragment.dataReceived(new RMListData(JsonParser.getConfig(data), items), true);
            else
                fragment.insertLoadMore(items);
            // as in the shell: the page's config (its next page) replaces the fragment's
            fragment.track(JsonParser.getJSONObject(data, "config"));
        });
    }

    @Override
    public void onBackPressed() {
        // The fragment may consume back itself; the screen closes only when it does not or when
        // there is no fragment.
        if (fragment == null || !fragment.onBackPressed())
            super.onBackPressed();
    }

    @Override
    public void apiResponseReceived(String result, int requestTag) {

    }

    @Override
    public String getTag() {
        return "ActivityCategory";
    }

    @Override
    public void navigateTo(String url, String type, String title, int design) {
        // a teaser that came complete with the list opens without a second download, as in the shell
        String articleId = Utils.getAfterLastSlash(url);
        // Only urls starting with the native article url are looked up, by the part after the last
        // slash, e.g. that url plus "123" looks up "123"; other urls and cache misses take the
        // normal navigation.
        String cached = url.startsWith(getString(R.string.url_native_article)) ? articleDetailCache.get(articleId) : null;
        if (cached != null)
            openArticle(articleId, design, (ArticleDetail) Utils.deSerialize(cached));
        else
            navigateTo(url, type, title, design, null, 0);
    }
}
