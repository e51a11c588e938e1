/*
 * Shows article pages in a WebView, injecting the script in jsToPass into the page at each stage
 * of loading and routing each clicked link. A link is ignored, sent to the engagement engine as a
 * deep link, reloaded in this WebView, or opened as a new screen through the activity. Once a page
 * finishes, the client runs a script chosen by design, applies the user's embed consent, wires
 * page consent events to the Android bridge and posts the page text to native code. The loadAfter
 * URL, set through setLoadAfter, is loaded once at the next onPageFinished.
 */
package android.russmedia.com.newsportalapps_v3.webclients;

import android.graphics.Bitmap;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject;
import android.russmedia.com.newsportalapps_v3.fragments.RMFragment;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.intelligence.ArticleForum;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tormeto.engagement.EngagementEngine;

import java.util.Set;

public class ArticleDetailViewClient extends WebViewClient {

    private RMActivity activity;
    private ArticleForum forum;
    private RMFragment fragment;
    /**
     * URL to load once, right after the next page finishes; it is cleared after use.
     */
    private String loadAfter;
    /**
     * When true, links are not intercepted: the WebView loads each one itself after the script is
     * injected.
     */
    private boolean emergency;
    /**
     * 0 or 1 picks the article script run on page finish, and any other value runs none; it is
     * also passed on to navigateTo.
     */
    private int design;
    /**
     * Script body injected with a "javascript:" prefix, and also appended after "#cmpimport=" to
     * URLs this client loads or opens.
     */
    private String jsToPass;

    public ArticleDetailViewClient(RMActivity activity, int design, ArticleForum forum, RMFragment fragment, boolean emergency, String jsToPass) {
        this.activity = activity;
        this.design = design;
        this.forum = forum;
        this.fragment = fragment;
        this.emergency = emergency;
        this.jsToPass = jsToPass;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        Log.d("UrlModifier", "Started");
        // The script is injected into the current page before any routing decision, even in
        // emergency mode.
        view.loadUrl("javascript:" + jsToPass);
        if (emergency)
            return false;
        // Returning true without loading anything leaves the current page in place for native- and
        // 404-ending links.
        if (url.startsWith("native-")) {
            return true;
        } else if (url.endsWith("404")) {
            return true;
        } else if (activity != null && activity.getAppConfig().cfg().useEngagement()) {
            String teeUrlPattern = activity.getString(R.string.teeUrlPattern);
            String teeUrlPatternNew = activity.getString(R.string.teeUrlPatternNew);
            // Old pattern: only the "entry" parameter is passed as the deep link, with no extra
            // parameters.
            if (Utils.urlStartsWithoutProtocol(url, teeUrlPattern)) {
                String deeplink = Utils.getUrlParam(url, "entry");
                EngagementEngine.getInstance().handleDeepLink(deeplink, null);
                return true;
            }
            // The new pattern is matched as plain text after its "*" wildcards are removed. As in
            // the branch above the link is then handled natively only.
            if (url.contains(teeUrlPatternNew.replaceAll("\\*", ""))) {
                // Example: for "…?entry=/me/a&b=1" with caller "c", params becomes
                // "caller=c&entry=/me/a&b=1" and the endpoint is "/me/a". Only the text between
                // the first and second "?" is kept.
                String caller = Utils.getUrlCaller(url);
                String params = "";
                if (caller != null) {
                    params += "caller=" + caller + "&";
                }
                if (url.contains("?")) {
                    String subString = url.split("\\?")[1];
                    params += subString;
                }
                String teeEndpoint = Utils.getUrlParam(url, "entry");
                // A missing or empty entry parameter falls back to the default endpoint
                // "/me/open".
                if (teeEndpoint == null || teeEndpoint.equals("")) {
                    teeEndpoint = "/me/open";
                }
                EngagementEngine.getInstance().handleDeepLink(teeEndpoint, params);
                return true;
            }
        }
        // Same path as the current page, no activity, or the one fixed URL: the link reloads here,
        // with noheader=1 added when absent. Any other link opens as a new screen.
        boolean sameUrlPath = Utils.sameUrlPath(url, view.getUrl());
        if (sameUrlPath || activity == null || "https://www.vol.at/abo?noheader=1".equals(url)) {
            String noheader = Utils.getUrlParam(url, "noheader");
            if (noheader == null)
                url = Utils.appendQueryParam(url, "noheader", "1");
            Log.d("UrlModifier", "Modified");
            view.loadUrl(url + "&mobilecmp=consentmanager&#cmpimport=" + jsToPass);
        } else activity.navigateTo(url + (url.contains("?") ? "&" : "?") + "mobilecmp=consentmanager&#cmpimport=" + jsToPass, null, null, design, null, 1);
        view.evaluateJavascript("javascript:" + jsToPass, null);

        // Outside emergency mode the WebView never follows a link on its own.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favIcon) {
        super.onPageStarted(view, url, favIcon);
        // The script is injected by both loadUrl and evaluateJavascript. The load indicator is
        // hidden as soon as loading starts, not at finish.
        view.loadUrl("javascript:" + jsToPass);
        view.evaluateJavascript("javascript:" + jsToPass, null);
        if (fragment != null) {
            fragment.hideLoadIndicator();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        view.evaluateJavascript("javascript:" + jsToPass, null);
        if (loadAfter != null) {
            view.loadUrl(loadAfter);
            loadAfter = null;
        }
        if (forum != null)
            forum.handleActionbutton();
        if (activity != null && design == 0) {
            Utils.loadScript(view, activity.getString(R.string.article_detail_script_0));
        } else if (activity != null && design == 1) {
            Utils.loadScript(view, activity.getString(R.string.article_detail_script_1));
        }

        if (activity != null && activity.getAppConfig().cfg().useEngagement()) {
            // make the engagement elements visible and open them natively on click
            view.loadUrl("javascript:(function() { var divsToUnHide = document.getElementsByClassName(\"tee-element\");\n" +
                    "    for(var i = 0; i < divsToUnHide.length; i++){\n" +
                    "        divsToUnHide[i].style.display = \"block\";\n" +
                    "        if (divsToUnHide[i].classList.contains(\"tee-open-btn\")){\n" +
                    "           divsToUnHide[i].setAttribute(\"onclick\", \"nativeOpenTee($(this).attr('data-open'));\");\n" +
                    "        }\n" +
                    "    }})()");
        }

        // No user data, a user without user_pur, or no consent map activates every embed provider
        // ('*') and sets pureSubscriber false. Otherwise only providers that User.getProvider
        // reports as consented are activated. An exception from getUserData is swallowed and
        // leaves user null, which takes the first branch.
        boolean pureSubscriber = true;
        UserObject user = null;
        try {
            user = User.getUserData(activity);
        } catch (Exception ose) {
        }

        if (user == null || !user.user_pur || user.user_pur_consent_int == null) {
            view.loadUrl("javascript:(function() {window.TormeTo.Consent.Embeds.UI.activateEmbedProvider('*');})()");
            pureSubscriber = false;
        } else {
            Set<String> embedTypes = user.user_pur_consent_int.keySet();
            for(String embedType : embedTypes) {
                boolean isConsentSet = User.getProvider(user, embedType);
                if (isConsentSet) {
                    view.loadUrl("javascript:(function() {window.TormeTo.Consent.Embeds.UI.activateEmbedProvider('" + embedType + "');})()");
                }
            }
            view.loadUrl("javascript:(function() {window.TormeTo.Consent.Embeds.UI.showEmbedProviderControls();})()");
        }
        // The flag is set before the event is dispatched, so page listeners that react to the
        // event can read it.
        view.loadUrl("javascript:(function() {window.pureSubscriber = "+pureSubscriber+";})()");
        view.loadUrl("javascript:(function() {window.dispatchEvent(new Event('pureSubscriberStateSet'));})()");
        // Page consent events are forwarded as JSON to methods of the JavaScript object named
        // Android.
        view.loadUrl("javascript:(function() {document.addEventListener('vodl_consent_given', function(ev) {Android.nativeGiveConsent(JSON.stringify(ev.detail));});})()");
        view.loadUrl("javascript:(function() {document.addEventListener('vodl_consent_open_preferences', function(ev) {Android.nativeOpenPreferences(JSON.stringify(ev.detail));});})()");
        view.loadUrl("javascript:(function() {document.dispatchEvent(new Event('vodl_show_full_content'));})()");
        // Text of all h1, h2 and p elements, each followed by ". ", is joined in document order
        // and posted to native code.
        view.loadUrl("javascript:(function() { var elems = document.querySelectorAll(\"h1, h2, p\");\n" +
                "var html = \"\";\n" +
                "for (let i = 0; i < elems.length; i++) {\n" +
                "html += elems[i].textContent;\n" +
                "html += '. ';\n" +
                "}Android.nativePostContent(html);})()");
    }

    /**
     * Takes effect at the next onPageFinished, which clears it again.
     */
    public void setLoadAfter(String loadAfter) {
        this.loadAfter = loadAfter;
    }

}
