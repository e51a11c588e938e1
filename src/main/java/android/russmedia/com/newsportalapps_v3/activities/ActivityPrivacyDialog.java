/*
 * Presents a modal privacy notice that the user can leave only through one of its two accept
 * buttons, because back presses are swallowed. Each button writes the "first_open" key plus its
 * own choice key through SharedPreferencesCache and then finishes. The body shows the page named
 * by the "urlToLoad" extra in a JavaScript-enabled WebView, and the links text below it is
 * rendered from a string resource.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.webclients.ArticleDetailViewClient;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

public class ActivityPrivacyDialog extends RMActivity {

    WebView ww;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_privacy_dialog);

        Button notif_accept = findViewById(R.id.notif_accept);
        Button notif_accept_all = findViewById(R.id.notif_accept_all);

        // The two handlers differ only in the second key written, so each exit leaves a distinct
        // record of which button was used.
        notif_accept_all.setOnClickListener(view -> {
            SharedPreferencesCache.putBoolean(ActivityPrivacyDialog.this, "first_open", false, true);
            SharedPreferencesCache.putBoolean(ActivityPrivacyDialog.this, "privacy_accept_all", false, true);
            finish();
        });
        notif_accept.setOnClickListener(view -> {
            SharedPreferencesCache.putBoolean(ActivityPrivacyDialog.this, "first_open", false, true);
            SharedPreferencesCache.putBoolean(ActivityPrivacyDialog.this, "privacy_accept", false, true);
            finish();
        });

        // The extras are required: there is no null check before reading "urlToLoad".
        Bundle b = getIntent().getExtras();
        String urlToLoad = b.getString("urlToLoad");

        final TextView tv_links = this.findViewById(R.id.notif_links);

        Utils.setTextViewHTML(this
                , tv_links
                , getString(R.string.privacy_hint_links)
                , true
        );

        this.ww = findViewById(R.id.notif_webview);
        WebSettings settings = this.ww.getSettings();
        settings.setJavaScriptEnabled(true);
        // Link clicks inside the notice are handled by ArticleDetailViewClient rather than the
        // WebView's default loading.
        this.ww.setWebViewClient(new ArticleDetailViewClient(this, 0, null, null, false, "null"));
        this.ww.loadUrl(urlToLoad);
    }

    @Override
    public void apiResponseReceived(String data, int reqID) {

    }

    @Override
    public String getTag() {
        return null;
    }

    @Override
    public void navigateTo(String url, String section, String parent, int anim_mode) {

    }

    @Override
    public void onBackPressed() {//no backpress allowed
    }

}
