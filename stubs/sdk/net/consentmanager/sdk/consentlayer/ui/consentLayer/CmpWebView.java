/* Stand-in for the consentmanager SDK (not served): the web view inside the consent layer. */
package net.consentmanager.sdk.consentlayer.ui.consentLayer;

import android.content.Context;
import android.webkit.WebView;

public class CmpWebView extends WebView {
    public CmpWebView(Context context) {
        super(context);
    }
}
