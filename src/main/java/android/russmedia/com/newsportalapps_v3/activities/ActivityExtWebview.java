/*
 * Loads one url into a WebView and configures it from the intent. The emergency flag removes the
 * action bar and is passed to ArticleDetailViewClient, which also gets the design and the CMPUtil
 * string. Back walks through the page history until directExit is set or there is no earlier page.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.misc.CMPUtil;
import android.russmedia.com.newsportalapps_v3.webclients.ArticleDetailViewClient;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * In-app browser: shows the page of the extra "urlToLoad" in a WebView. "bannerText" is shown
 * above the page, "directExit" makes back close the screen instead of going back in the page
 * history, and "emergency" (the remote fallback site) keeps every link inside this WebView and
 * shows no action bar.
 */
public class ActivityExtWebview extends RMActivity {

    private WebView webView;
    private boolean directExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ext_webview);

        Bundle extras = getIntent().getExtras();
        String urlToLoad = extras.getString("urlToLoad");
        int design = extras.getInt("design");
        directExit = extras.getBoolean("directExit");
        String bannerText = extras.getString("bannerText");
        boolean emergency = extras.getBoolean("emergency");

        // In emergency mode there is no action bar back button, but the system back key still goes
        // through onBackPressed.
        if (emergency)
            set_no_actionbar();
        else
            set_actionbar(null, ACTION_BAR_BACK);

        // Without a banner text, the banner is left in its layout state.
        TextView banner = findViewById(R.id.ext_banner);
        if (bannerText != null) {
            banner.setText(bannerText);
            banner.setVisibility(View.VISIBLE);
        }

        webView = findViewById(R.id.ext_webview);
        // JavaScript and the view client are set before loadUrl, so the first page already loads
        // with them.
        Utils.enableJavascript(webView);
        String jsToPass = new CMPUtil(this).getCmpString();
        webView.setWebViewClient(new ArticleDetailViewClient(this, design, null, null, emergency, jsToPass));
        webView.loadUrl(urlToLoad);
    }

    @Override
    public void onBackPressed() {
        // For example, after following two links back shows the second page, then the first, and
        // then closes; with directExit it closes at once.
        if (!directExit && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void apiResponseReceived(String result, int requestTag) {

    }

    @Override
    public String getTag() {
        return "ExtWebview";
    }

    @Override
    public void navigateTo(String url, String type, String title, int design) {
        navigateTo(url, type, title, design, null, 0);
    }
}
