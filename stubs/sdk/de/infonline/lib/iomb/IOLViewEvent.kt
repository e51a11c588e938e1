/* Stand-in for the INFOnline IOMb SDK (not served): a view event. Kotlin, because the app builds it
 * with named arguments. */
package de.infonline.lib.iomb

class IOLViewEvent(val type: IOLViewEventType, val name: String) {
    enum class IOLViewEventType { Appeared }
}
