/*
 * Overrides only onTouchEvent: for every touch event it asks its parents not to intercept the
 * gesture, then lets WebView handle the event as usual.
 */
package android.russmedia.com.newsportalapps_v3.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView inside a scrolling list that keeps the touches it gets, so its own content scrolls
 * (and swipes) instead of the list around it.
 */
public class ScrollableWebView extends WebView {

    public ScrollableWebView(Context context) {
        super(context);
    }

    public ScrollableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Parent ViewGroups clear this request when a new gesture starts, so it is renewed on
        // every event rather than set once.
        requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(event);
    }
}
