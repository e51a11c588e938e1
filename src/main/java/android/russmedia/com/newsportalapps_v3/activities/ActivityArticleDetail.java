/*
 * Opens one article, either from a serialized ArticleDetail passed in the intent or, when only an
 * id is given, by downloading that id and reading the parsed detail back out of a fresh
 * ArticleDetailCache. Both paths end in show. It fills the header views, prepares sharing, and
 * then either renders the HTML content in a WebView or shows a lock hint whose button starts the
 * login or the Plus screen. The sharing field is set only by show, so the share buttons do nothing
 * until an article is shown. Back from a push-started task reopens the main screen first.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.content.Intent;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.caching.ArticleDetailCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.ArticleDetail;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Sharing;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.intelligence.ArticleForum;
import android.russmedia.com.newsportalapps_v3.misc.CMPUtil;
import android.russmedia.com.newsportalapps_v3.webclients.ArticleDetailViewClient;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.json.JSONObject;

/**
 * One article: image, title, teaser and the HTML content in a WebView, with share buttons and
 * the forum button. Extras: "id", "design", "articleDetail" (a serialized ArticleDetail, taken as
 * it is) and "push" (opened from a push). Without an ArticleDetail the article is loaded by its id
 * from the content API: url_native_article + id answers a list whose one element is the article
 * with its content. Paid articles for users without Plus
 * and login articles for logged-out users show only the teaser and a hint that leads to the login
 * or the offer.
 */
public class ActivityArticleDetail extends RMActivity {

    /**
     * Request tag that lets jsonReceived tell this screen's own article download apart from other
     * answers passed through the base class.
     */
    private static final int REQUEST_ARTICLE = 40;

    private String articleId;
    private int design;
    private boolean push;
    private Sharing sharing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        set_actionbar(null, ACTION_BAR_BACK);

        Bundle extras = getIntent().getExtras();
        articleId = extras.getString("id");
        design = extras.getInt("design");
        push = extras.getBoolean("push");
        // A serialized article wins over the id; with neither extra nothing is requested and the
        // screen stays unfilled.
        String serialized = extras.getString("articleDetail");

        if (serialized != null) {
            show((ArticleDetail) Utils.deSerialize(serialized));
        } else if (articleId != null) {
            // The article url is picked by API version and the dev flag from
            // SharedPreferencesCache, and the id is appended as it is, e.g. the article url
            // followed by "123".
            String url = Utils.get_versioned_url(this, getString(R.string.url_native_article), SharedPreferencesCache.getBoolean(this, "devApiActive", false));
            getJson(url + articleId, REQUEST_ARTICLE);
        }
    }

    @Override
    public void jsonReceived(JSONObject json, int requestTag, boolean finished_networkcall) {
        // The base class handles every answer first; this screen only acts on its own tag.
        super.jsonReceived(json, requestTag, finished_networkcall);
        if (requestTag == REQUEST_ARTICLE) {
            // the answer is a list with the article as its element; the list parser stores the
            // ArticleDetail of an element with content in the cache
            ArticleDetailCache cache = new ArticleDetailCache();
            JsonParser.getListElements(this, cache, null, getTag(), json, false, getAdvertisement(),
                    getString(R.string.article_template_add_ext), getResources().getBoolean(R.bool.redesign_aufmacher));
            // The cache is new for this answer, so it holds only what the parser stored from it;
            // null means no element with this id and content came back, and show is not called.
            String serialized = cache.get(articleId);
            if (serialized != null)
                show((ArticleDetail) Utils.deSerialize(serialized));
        }
    }

    private void show(ArticleDetail article) {
        ((TextView) findViewById(R.id.article_title)).setText(article.getTitle());
        ((TextView) findViewById(R.id.article_excerpt)).setText(article.getExcerpt());

        if (article.getArticleImgSrc() != null) {
            ImageView image = findViewById(R.id.article_image);
            image.setVisibility(View.VISIBLE);
            Glide.with(this).load(article.getArticleImgSrc()).into(image);
            if (article.getArticleImgCopyright() != null) {
                TextView copyright = findViewById(R.id.article_img_copyright);
                copyright.setText("© " + article.getArticleImgCopyright());
                copyright.setVisibility(View.VISIBLE);
            }
        }

        // Sharing is prepared before the lock decision, so a locked article can still be shared
        // with its title, image, teaser and permalink.
        sharing = new Sharing(this, article.getId(), design);
        sharing.set_share_props(article.getTitle(), article.getArticleImgSrc(), article.getExcerpt(), article.getPermalink());

        boolean loggedIn = User.isUserLoggedin(this);
        // The order of the checks decides the hint: any logged-out user of a login or paid article
        // gets the login hint, and only a logged-in user without Plus reaches the offer. For
        // example, a paid article opened while logged out shows the login hint, not the offer.
        if ((article.isRequireLogIn() || article.isRequirePlusAbo()) && !loggedIn) {
            showLock(R.string.article_lock_login, R.string.article_lock_login_button, new Intent(this, ActivityLogin.class));
        } else if (article.isRequirePlusAbo() && !User.isUserPlus(this)) {
            showLock(R.string.article_lock_plus, R.string.article_lock_plus_button, new Intent(this, PlusActivity.class));
        } else {
            // Only an unlocked article makes the WebView visible. ArticleForum gets the forum
            // button and the permalink and is handed to the view client together with the CMPUtil
            // string.
            WebView webView = findViewById(R.id.article_webview);
            webView.setVisibility(View.VISIBLE);
            Utils.enableJavascript(webView);
            ArticleForum forum = new ArticleForum(this, (Button) findViewById(R.id.article_forum_button), article.getPermalink());
            webView.setWebViewClient(new ArticleDetailViewClient(this, design, forum, null, false, new CMPUtil(this).getCmpString()));
            // The app config's base URL plus a slash is the base, so relative links and resources
            // inside the content resolve against that host.
            String base = getAppConfig().getBaseUrl() + "/";
            webView.loadDataWithBaseURL(base, article.getHtmlContent(), "text/html", "utf-8", null);
        }

        // The view is tracked for locked and unlocked articles alike.
        track_view(article.getArticleConfig());
    }

    /** Teaser only: the hint and its button to the login or the offer. */
    private void showLock(int text, int buttonText, final Intent target) {
        // On this path show never makes the WebView visible; the button starts the given target
        // screen on every tap.
        findViewById(R.id.article_lock).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.article_lock_text)).setText(text);
        Button button = findViewById(R.id.article_lock_button);
        button.setText(buttonText);
        button.setOnClickListener(v -> startActivity(target));
    }

    /** XML onClick of the share buttons (pl_sharing). */
    public void handle_sharing(View view) {
        // Taps before show has run, e.g. while the article is still loading, are ignored.
        if (sharing != null)
            sharing.handle_sharing(view);
    }

    /** An article opened from a push is the only screen of its task; back then opens the app. */
    @Override
    public void onBackPressed() {
        // isTaskRoot is true when this is the last activity of its task, so without starting the
        // main screen here back would leave the app.
        if (push && isTaskRoot())
            startActivity(new Intent(this, CubeActivity.class));
        super.onBackPressed();
    }

    @Override
    public void apiResponseReceived(String result, int requestTag) {

    }

    @Override
    public String getTag() {
        return "ArticleDetail";
    }

    @Override
    public void navigateTo(String url, String type, String title, int design) {
        // Uses the base class's six-argument navigateTo with null and 0 for the extra parameters.
        navigateTo(url, type, title, design, null, 0);
    }
}
