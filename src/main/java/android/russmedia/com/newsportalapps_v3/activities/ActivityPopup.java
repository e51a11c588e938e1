/*
 * Shows a title-less, full-width dialog-style WebView, loaded either from a URL or from inline
 * HTML passed in the launching intent. The first link the page tries to navigate to is not
 * followed. Instead it is returned to the caller as the "url" result extra with RESULT_OK, and the
 * popup closes.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.content.Intent;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ActivityPopup extends RMActivity {

    public static int POPUP_REQUEST = 3423;

    private String urlToLoad;
    private String markup;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, or Android rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_popup);

        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // The intent must carry extras, since getExtras() is used without a null check.
        Bundle b = getIntent().getExtras();
        urlToLoad = b.getString("urlToLoad");
        markup = b.getString("markup");

        webView = findViewById(R.id.popup_webview);
        Utils.enableJavascript(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView w, String url) {
                Intent i = new Intent();
                i.putExtra("url", url);
                setResult(RESULT_OK, i);
                finish();
                return false;
            }
        });
        // urlToLoad wins over markup. If neither extra is present, the WebView stays blank.
        if (urlToLoad != null) {
            webView.loadUrl(urlToLoad);
        } else if (markup != null) {
            final String mimeType = "text/html";
            final String encoding = "utf-8";
            // Relative links and resources in the markup resolve against the app's base URL plus a
            // trailing slash.
            String base = getAppConfig().getBaseUrl() + "/";
            webView.loadDataWithBaseURL(base, markup, mimeType, encoding, null);
        }
    }

    public void closePopup(View v) {
        finish();
    }

    @Override
    public void apiResponseReceived(String data, int reqID) {

    }

    @Override
    public String getTag() {
        return null;
    }

    @Override
    public void navigateTo(String url, String type, String title, int design) {

    }
}
