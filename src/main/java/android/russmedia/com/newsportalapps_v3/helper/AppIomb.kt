/*
 * Creates two INFOnline measurement sessions, one standard IOMB and one IOMBAT, and stores each in
 * a shared companion field when its creation emits. After that, trackEvent logs each view event to
 * both sessions. initSession must run, and both subscriptions must deliver, before trackEvent is
 * called, because reading an unset lateinit field throws UninitializedPropertyAccessException.
 */
package android.russmedia.com.newsportalapps_v3.helper

import android.content.Context
import android.content.pm.ApplicationInfo
import android.webkit.WebView

import de.infonline.lib.iomb.IOLViewEvent
import de.infonline.lib.iomb.IOMB
import de.infonline.lib.iomb.measurements.Measurement
import de.infonline.lib.iomb.measurements.iomb.IOMBSetup
import de.infonline.lib.iomb.measurements.iombat.IOMBATSetup

class AppIomb {

    companion object{
        /**
         * Set asynchronously from the subscribe callback in initSession and shared by every
         * AppIomb instance.
         */
        lateinit var IOMB_SESSION:Measurement
        lateinit var IOMB_AT_SESSION:Measurement
      val logListeners: MutableList<(priorityLevel: Int, tag: String, message: String, throwable: Throwable?) -> Unit> =
            mutableListOf()
    }

    fun initSession(context: Context){

        IOMB.create(IOMBSetup(host = "https://data-0000000000.apps.iocnt.de/", offerIdentifier = "YOUR_OFFER_ID")).subscribe {
            IOMB_SESSION = it
        }
        IOMB.create(IOMBATSetup(host = "https://data-0000000000.apps.iocnt.de/", domain = "YOUR_OFFER_ID")).subscribe {
            IOMB_AT_SESSION = it
        }
        // To enable chrome debugging for webviews in debuggable builds (to be seen when going to chrome://inspect in Chrome).
        WebView.setWebContentsDebuggingEnabled((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
    }
    fun trackEvent(eventName:String){
        // Each call reports an Appeared view event under the given name, and the same event object
        // goes to both sessions.
        val event = IOLViewEvent(type = IOLViewEvent.IOLViewEventType.Appeared, name = eventName)
        IOMB_SESSION.logEvent(event)
        IOMB_AT_SESSION.logEvent(event)

    }
}
