/*
 * Describes a list row that holds a WebView filled from a URL or from inline HTML, with an
 * optional headline. init builds the WebView into the given layout: it picks the WebView class
 * from the widget type and the interaction flag, applies time-based visibility, turns on
 * JavaScript, and sends every clicked link to the hosting RMActivity. The Facebook and Instagram
 * widget types get special handling: a device-width placeholder in the URL, and CSS injected after
 * the page loads. getListType reports Instagram widgets under their own list code.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.content.Context;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.activities.UtilsService;
import android.russmedia.com.newsportalapps_v3.customviews.ScrollableWebView;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class ListWebview extends ListObject {

	/**
	 * These type values are compared with the constructor's type argument; they are public and not
	 * final.
	 */
	public static int WEBVIEW_TYPE_GENERAL = 0;
	public static int WEBVIEW_TYPE_PINPOLL = 1;
	public static int WEBVIEW_TYPE_FACEBOOKWIDGET = 2;
	public static int WEBVIEW_TYPE_INSTAGRAMWIDGET = 3;

	/**
	 * ww and ctx are set only by init, so inject_facebook_resizescript needs init to have run
	 * first.
	 */
	private WebView ww = null;
	private Context ctx = null;
	private int type = 0;
	private String html_content = null;
	private String url = null;
	private String title = null;
	private JSONObject timeControlobj = null;
	private boolean userInteractionEnabled = false;
	
	public ListWebview(int type,String url,String html_content,String title,JSONObject timeControlObj,boolean userInteractionEnabled) {
		this.type = type;
		this.url = url;
		this.userInteractionEnabled = userInteractionEnabled;
		this.html_content = html_content;
		this.title = title;
		this.timeControlobj = timeControlObj;
	}
	
	/**
	 * The title is used only to hide the headline when it is null; this method never writes the
	 * title into tv_headline.
	 */
	public void init(View v) {
		TextView tv_headline = (TextView)v.findViewById(R.id.webview_headline);
		LinearLayout holder = (LinearLayout)v.findViewById(R.id.webview_holder);

		if (this.type == WEBVIEW_TYPE_FACEBOOKWIDGET) {
			// Replaces every "%%devicewidth%%" in the URL with the screen width in pixels, for
			// example 1080. This type needs a non-null url, or replace throws
			// NullPointerException.
			int width = Utils.get_screenwidth_px();
			this.url = this.url.replace("%%devicewidth%%", Integer.toString(width));
		}

		ctx = holder.getContext();
		
		if( this.title == null ) {
			tv_headline.setVisibility(View.GONE);
		}
		
		// add webview here
		LinearLayout.LayoutParams wlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Instagram widgets always use ScrollableWebView and skip the time-control check. Other
		// types use a plain WebView unless user interaction is enabled.
		if (this.type != WEBVIEW_TYPE_INSTAGRAMWIDGET) {
			if (!this.userInteractionEnabled) {
				ww = new WebView(ctx);
			} else {
				ww = new ScrollableWebView(ctx);
			}
			// When a time-control object is present and UtilsService.display returns false, the
			// WebView and headline are hidden, but the content below is still loaded.
			if( this.timeControlobj != null && !UtilsService.display(this.timeControlobj, false) ) {
				this.ww.setVisibility(View.GONE);
				tv_headline.setVisibility(View.GONE);
			}
		} else {
			ww = new ScrollableWebView(ctx);
		}
		
		ww.setLayoutParams(wlp);

		Utils.enableJavascript(ww);
		
		
		// Every navigation is handed to RMActivity.navigateTo, and returning true stops the
		// WebView from loading it itself, so ctx must be an RMActivity.
		ww.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				((RMActivity)ctx).navigateTo(url,null,null,0);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// For Instagram widgets, runs a script on every finished page load that sets
				// element heights, background and arrow positions. Each rule indexes element [0],
				// so an element missing from the page stops the rest of the script.
				if (ListWebview.this.type == WEBVIEW_TYPE_INSTAGRAMWIDGET) {
					ww.loadUrl("javascript:(function() { document.getElementsByTagName(\"BODY\")[0].style.height = \"600px\"; document.getElementsByTagName(\"BODY\")[0].style.backgroundColor = \"#000000\"; document.getElementsByClassName(\"close-lightbox\")[0].style.display = \"none\"; document.getElementsByClassName(\"container-fluid\")[0].style.height = \"100%\";document.getElementsByClassName(\"swiper-button-prev\")[0].style.position = \"absolute\"; document.getElementsByClassName(\"swiper-button-prev\")[0].style.top = \"50%\"; document.getElementsByClassName(\"swiper-button-prev\")[0].style.transform = \"translateY(-50%)\";document.getElementsByClassName(\"swiper-button-next\")[0].style.position = \"absolute\"; document.getElementsByClassName(\"swiper-button-next\")[0].style.top = \"50%\"; document.getElementsByClassName(\"swiper-button-next\")[0].style.transform = \"translateY(-50%)\";document.getElementsByClassName(\"swiper-container\")[0].style.marginTop = \"20px\"; document.getElementsByClassName(\"swiper-container\")[0].style.marginBottom = \"20px\";})()");
				}
			}
		});
		
		// CookieManager is a single instance for the whole process, so this turns on cookies for
		// every WebView in the app, not only this one.
		CookieManager.getInstance().setAcceptCookie(true);
		
		// A URL takes precedence; html_content is loaded only when url is null. If both are null,
		// the WebView stays empty.
		if( this.url != null ) {
			ww.loadUrl(this.url);
		} else if( this.html_content != null ) {
			ww.loadDataWithBaseURL(null,this.html_content, "text/html", "UTF-8", null);
		}
		
		holder.addView(ww);
	}
	
	/**
	 * Adds a width=device-width viewport meta tag, then removes the last child of the parent of
	 * the first uiScaledImageContainer if one exists. Utils.loadScript runs the script in ww.
	 */
	public void inject_facebook_resizescript() {
		String js_meta = "var meta = document.createElement('meta');";
		js_meta += "meta.setAttribute('name', 'viewport');";
		js_meta += "meta.setAttribute('content', 'width=device-width');";
		
		js_meta += "document.getElementsByTagName('head')[0].appendChild(meta);";
		
		String js_script = "var imageContainers = document.getElementsByClassName(\"uiScaledImageContainer\");";
		
		js_script += "if (imageContainers.length > 0) {";
		
		js_script += "imageContainers[0].parentNode.removeChild(imageContainers[0].parentNode.lastChild);";
		js_script += "}";
		Utils.loadScript(ww, js_meta + js_script);
	}

	/**
	 * Instagram widgets report List_Type_Instagram; every other webview type reports
	 * List_Type_Webview.
	 */
	public int getListType() {
		int toReturn = List_Type_Webview;

		if (this.type == WEBVIEW_TYPE_INSTAGRAMWIDGET) {
			toReturn = List_Type_Instagram;
		}

		return toReturn;
	}
}
