/*
 * Shows one web page full screen, taken from the url intent extra or else the default baseUrl,
 * with a loading view shown until the page becomes visible. onCreate must bind the views before
 * handleWebView installs the clients and loads the page, because the client callbacks toggle those
 * same views. Each page load hides the WebView again until its content commits. Then a dark class
 * is added to the page, and when loading finishes, injected script removes elements with one form
 * close class. Tapping the search image only finishes the activity.
 */
package android.russmedia.com.newsportalapps_v3.activities

import android.graphics.Bitmap
import android.os.Bundle
import android.russmedia.com.newsportalapps_v3.R
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

class ActivitySimplifiedWebView : AppCompatActivity() {
    lateinit var webviewMain: WebView
    lateinit var loadingConstraintView: ConstraintLayout
    var baseUrl = "https://www.newsportal.example/"

    lateinit var searchDashboardImageView: ImageView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simplified_web_view)

        supportActionBar?.hide()

        if (intent != null && intent.hasExtra("url")) {

            // getStringExtra can return null even when the key exists, and toString then turns
            // that into the text null, which becomes the URL.
            baseUrl = intent.getStringExtra("url").toString()
        } else {
            Log.e("SecondActivity", "Intent is null or does not contain the expected extra")
        }

        // Must run before the visibility lines and handleWebView, which touch the lateinit views.
        initUi()
        initListeners()
        loadingConstraintView.visibility = View.VISIBLE
        webviewMain.visibility = View.INVISIBLE
        handleWebView()

    }

    private fun handleWebView() {
        val webSettings: WebSettings = webviewMain.settings
        // JavaScript must be enabled for the scripts injected by the client callbacks to run.
        webSettings.javaScriptEnabled = true
        webviewMain.webViewClient = MyWebViewClient()
        webviewMain.webChromeClient = MyWebChromeClient()

        webviewMain.loadUrl(baseUrl)
    }

    private fun initUi() {
        webviewMain = findViewById(R.id.dashboardMainWebView)
        loadingConstraintView = findViewById(R.id.loadingConstraintView)
        searchDashboardImageView = findViewById(R.id.searchDashboardImageView)
    }

    private fun initListeners() {
        searchDashboardImageView.setOnClickListener {
            this.finish()
        }


    }

    private inner class MyWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {

            loadingConstraintView.visibility = View.VISIBLE
            webviewMain.visibility = View.INVISIBLE

        }

        override fun onPageCommitVisible(view: WebView?, url: String?) {
            // Adds the 'dark' class to the root element of the new document before it is shown.
            webviewMain.evaluateJavascript(
                "document.documentElement.classList.add('dark');",
                null
            );
            loadingConstraintView.visibility = View.INVISIBLE
            webviewMain.visibility = View.VISIBLE

        }

        override fun onPageFinished(view: WebView?, url: String?) {
            // Runs once after each load finishes, so matching elements the page adds afterwards
            // are not removed.
            webviewMain.loadUrl("""
                javascript:(function() { var elements = document.getElementsByClassName('vodl-form__close');for (var i = 0; i < elements.length; i++) {elements[i].parentNode.removeChild(elements[i]);}})();""".trimIndent())

        }
    }

    private inner class MyWebChromeClient : WebChromeClient() {
        fun onSelectionStart(view: WebView?) {
        }
    }


}
