/*
 * Handles a WebView showing ad content by injecting the tcfString script at page start and finish
 * and on both link callbacks. Links that arrive through the string-URL callback never load in the
 * WebView. They go to ApplinkResult when it can handle them, or else to a RedirectTask on the
 * thread pool. When a load error occurs, the view either shows a local fallback image whose short
 * tap opens the rewards deep link, or is hidden.
 */
package android.russmedia.com.newsportalapps_v3.webclients;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.asynctasks.RedirectTask;
import android.russmedia.com.newsportalapps_v3.dataobjects.ApplinkResult;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tormeto.engagement.EngagementEngine;

public class DfpWebViewClient extends WebViewClient {

    RMActivity activity;
    /**
     * Together with the app-name check, enables the image fallback on load errors.
     */
    private boolean fallback;
    /**
     * Script injected at each stage; a null value skips injection.
     */
    private String tcfString;

    public DfpWebViewClient(RMActivity activity, boolean fallback, String tcfString) {
        this.activity = activity;
        this.fallback = fallback;
        this.tcfString = tcfString;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        // ApplinkResult is built from the parsed URL and the app's base URL, and decides whether
        // the link maps into the app.
        ApplinkResult result = new ApplinkResult(Uri.parse(url), activity, activity.getAppConfig().getBaseUrl());
        if(tcfString != null && tcfString != "")
         view.evaluateJavascript("javascript:"+tcfString, null);
        if (result.canHandleApplink()) {
            result.handleApplinkresult(activity);
        } else {
            new RedirectTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        }
        // Always true, so this overload never lets the WebView navigate.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Log.d("Flushed22", url);
        if(tcfString != null && tcfString != "")
         view.evaluateJavascript("javascript:"+tcfString, null);
		super.onPageStarted(view, url, null);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if(tcfString != null && tcfString != "")
         view.evaluateJavascript("javascript:"+tcfString, null);
        super.onPageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if(tcfString != null && tcfString != "")
         view.evaluateJavascript("javascript:"+tcfString, null);
        // This overload only injects the script and leaves the navigation decision to the default
        // behaviour.
        return super.shouldOverrideUrlLoading(view, request);
    }

    /**
     * Tap threshold in milliseconds of event time. m_DownTime carries the down time over to the
     * matching up event.
     */
    private static final long MAX_TOUCH_DURATION = 100;
    private long m_DownTime;
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        Log.d("OTPDebugFail",error.getDescription().toString()+" "+error.getErrorCode());
        String appName = activity.getString(R.string.app_name);
        // The image fallback is used only when the app name equals one fixed value and fallback is
        // set.
        if(appName.equals("VOL.AT") && fallback) {
            view.getSettings().setLoadWithOverviewMode(true);
            view.getSettings().setUseWideViewPort(true);
            view.loadDataWithBaseURL("", "<html><head></head><body><p style=\"text-align:center;\">" +
                    "<img style=\"width:80%;\" src=\"file:///android_asset/image_tee_2.png\"></p></body></html>", "text/html", "utf-8", "");
            view.setOnTouchListener((v, event) -> {
                // handle a short tap as a click
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        m_DownTime = event.getEventTime();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Example: down at 1000 and up at 1080 gives 80, which is at most 100, so
                        // the deep link opens. Up at 1150 gives 150, which is ignored.
                        long time = event.getEventTime() - m_DownTime;
                        if (time <= MAX_TOUCH_DURATION) {
                            String teePathPrefix  = "/me/rewards";
                            EngagementEngine.getInstance().handleDeepLink(teePathPrefix, null);
                        }
                        break;
                }
                // Returning false leaves the touch for the view's own handling.
                return false;
            });
        } else {
            // With no fallback, the failed view is removed from layout.
            view.setVisibility(View.GONE);
        }
    }

}
