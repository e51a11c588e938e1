/*
 * Wraps a CmpManager. The constructor sets the global config and UI settings so the consent layer
 * shows as a fragment. initialInit must then be called with the container id and the FrameLayout
 * that holds it. A hierarchy listener on that layout injects script into each CmpWebView of the
 * shown fragment, sends one kind of link to an external browser, and finishes the activity with
 * result 75 when a view is removed. The class also exports and imports the consent string and,
 * when consent must be renewed, opens CmpManageActivity.
 */
package android.russmedia.com.newsportalapps_v3.misc

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.russmedia.com.newsportalapps_v3.activities.CmpManageActivity
import android.russmedia.com.newsportalapps_v3.activities.CubeActivity
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import net.consentmanager.sdk.CmpManager
import net.consentmanager.sdk.common.callbacks.OnButtonClickedCallback
import net.consentmanager.sdk.consentlayer.model.CmpConfig
import net.consentmanager.sdk.consentlayer.model.CmpUIConfig
import net.consentmanager.sdk.consentlayer.model.CmpUIStrategy
import net.consentmanager.sdk.consentlayer.ui.consentLayer.CmpWebView

class CMPUtil(context: Context) {
    private var cmpManager: CmpManager
    /**
     * Kept so the WebViewClient in removeLoginText can start browser intents long after init.
     */
    private var lContext: Context = context;

    init {

        // CmpConfig is used as a singleton object, so these settings are global and not per
        // instance.
        val config = CmpConfig
        config.id = "YOUR_CMP_ID"
        config.domain = "delivery.consentmanager.net"
        config.appName = "Example News"
        config.language = "DE"

        this.cmpManager = CmpManager.createInstance(context, config)

        // CmpUIConfig is also global, and the FRAGMENT strategy places the layer in the container
        // id set later in initialInit.
        CmpUIConfig.outsideTouchable = false
        CmpUIConfig.uiStrategy = CmpUIStrategy.FRAGMENT
    }


    // call to active Consent Layer
    fun initialInit(context: Context, fragmentContainerId: Int, frameLayout: FrameLayout) {
        // The container id and the listener are set before initialize, so the layer's view is
        // placed there and its addition is observed.
        CmpUIConfig.fragmentContainerId = fragmentContainerId
        addRemovalListener(context, frameLayout, fragmentContainerId)
        cmpManager.initialize(context)
    }

    private fun createOnButtonClickedCallback(context: Context): OnButtonClickedCallback {
        return OnButtonClickedCallback { cmpButtonEvent ->
            restartActivity(
                context,
            )
        }
    }

    /**
     * Casts to AppCompatActivity, so a non-activity context throws ClassCastException. The first
     * run, while firstTimeTCF is absent or true, clears the flag, shows a toast and finishes with
     * 75. Every later run finishes with 76.
     */
    private fun restartActivity(context: Context) {
        val activity = context as AppCompatActivity
        if (SharedPreferencesCache.getBoolean(context, "firstTimeTCF", true)) {
            SharedPreferencesCache.putBoolean(context, "firstTimeTCF", false);
            Toast.makeText(context, "Ihre Einstellungen werden geladen", Toast.LENGTH_LONG)
                .show();
            // result code: reload
            activity.setResult(75)
            activity.finish()
        } else {
            activity.setResult(76)
            activity.finish()
        }

    }

    fun getReconsentNeeded() {
    }

    fun getCmpString(): String {
        // Returns the exported consent string, which setCmpString can later feed back in.
        return cmpManager.exportCmpString()
    }

    fun setCmpString(cmpString: String) {
        // The callback ignores both success and message, so a failed import goes unnoticed.
        cmpManager.importCmpString(cmpString) { isSuccessful: Boolean, message: String -> }
    }


    /**
     * Only a true result starts CmpManageActivity, with request code 75 and an empty extras
     * Bundle.
     */
    fun checkConsentReAccept(act: CubeActivity) {
        cmpManager.check(
            { reconsentNeeded ->
                if (reconsentNeeded) {
                    val cmpIntent = Intent(act, CmpManageActivity::class.java);
                    cmpIntent.putExtras(Bundle());
                    act.startActivityForResult(cmpIntent, 75)
                }
            }, true
        )
    }

    // Walks the view tree and strips the login elements from every CmpWebView
    private fun removeLoginTextInViews(view: View) {
        // Recursion stops at a CmpWebView, and views that are neither a CmpWebView nor a ViewGroup
        // are skipped.
        if (view is CmpWebView) {
            removeLoginText(view)
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                removeLoginTextInViews(child)
            }
        }
    }

    //detect child-views added inside fragmentContainerId
    private fun addRemovalListener(
        context: Context,
        frameLayout: FrameLayout,
        fragmentContainerId: Int
    ) {
        // Contexts that are not an AppCompatActivity get no listener, so neither the script
        // injection nor the auto-finish happens for them.
        if (context is AppCompatActivity) {
            val activity = context //cast to activity

            frameLayout.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                // Fires for each direct child added to frameLayout, after which the container's
                // fragment view is searched for CmpWebViews.
                override fun onChildViewAdded(parent: View, child: View) {
                    // Handle child view added
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        // Safe to interact with fragments or views
                        handleFragmentInteraction(activity, fragmentContainerId)
                    } else {
                        // Post the interaction to be executed on the view's message queue
                        postponeFragmentInteraction(activity, fragmentContainerId)
                    }
                }

                // Removing any child, such as when the layer closes, finishes the activity with
                // result 75 unless it is already finishing.
                override fun onChildViewRemoved(parent: View, child: View) {
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        activity.setResult(75)
                        activity.finish()
                    }
                }
            })
        }
    }

    // Function to handle Fragment interaction
    private fun handleFragmentInteraction(activity: AppCompatActivity, fragmentContainerId: Int) {
        // Does nothing when the container holds no fragment or the fragment's view is not yet
        // created.
        val currentFragment = activity.supportFragmentManager.findFragmentById(fragmentContainerId)
        currentFragment?.view?.let { fragmentView ->
            // Interact with the fragment view recursively
            removeLoginTextInViews(fragmentView)
        }
    }

    // Function to postpone Fragment interaction until it's safe
    private fun postponeFragmentInteraction(activity: AppCompatActivity, fragmentContainerId: Int) {
        // Post the interaction to be executed on the view's message queue
        activity.window.decorView.post {
            // The state is checked again when the posted block runs, because the activity may have
            // finished in between.
            if (!activity.isFinishing && !activity.isDestroyed) {
                handleFragmentInteraction(activity, fragmentContainerId)
            }
        }
    }


    private fun removeLoginText(webView: CmpWebView) {

        // Replaces the web view's client, so any client set earlier stops receiving callbacks.
        webView.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?
            ): Boolean {
                // A null request turns into the text "null" and never matches. A matching URL is
                // cancelled in the WebView by returning true, and a fixed homepage opens outside
                // it instead.
                if (request?.url.toString().contains("examplenews.example/pur"))
                {
                    val chromeIntent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://www.examplenews.example/")
                    )
                    // NEW_TASK is needed because lContext need not be an activity.
                    chromeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // Tries com.android.chrome first. If that package is missing, the package is
                    // cleared so any handler can take the intent, and a further failure is only
                    // printed.
                    chromeIntent.setPackage("com.android.chrome")
                    try {
                        lContext.startActivity(chromeIntent)
                    } catch (ex: ActivityNotFoundException) {
                        // Chrome browser app not found, falling back to default browser
                        chromeIntent.setPackage(null)

                        try {
                            lContext.startActivity(chromeIntent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        // The selector joins the space-separated names into one compound selector, e.g.
        // '.cmpboxtxt.cmptxt_txt.login-button', so only elements carrying all three classes are
        // removed. Spans whose trimmed text equals the first label get the second. The 1 ms
        // timeout defers this until the current script task ends.
        val loginJS = """(function() {
    function removeElementsByClassNames(classNames) {
        const selector = classNames.split(' ').map(cls => '.' + cls).join('');
        const elements = document.querySelectorAll(selector);
        elements.forEach(element => {
            element.remove();
        });
    }

    function replaceSpanText(oldText, newText) {
        const spans = document.querySelectorAll('span');
        spans.forEach(function(span) {
            if (span.textContent.trim() === oldText) {
                span.textContent = newText;
            }
        });
    }

    setTimeout(() => {
        removeElementsByClassNames('cmpboxtxt cmptxt_txt login-button');
        replaceSpanText('Jetzt Abonnieren', 'Mehr erfahren');
    }, 1);
})()""".trimIndent()

        // The script returns no value, so the result callback is left empty.
        webView.evaluateJavascript(loginJS) {}

    }



}
