/* Stand-in for the INFOnline IOMb SDK (not served): setup of an IOMb AT measurement. Kotlin, because
 * the app builds it with named arguments. */
package de.infonline.lib.iomb.measurements.iombat

class IOMBATSetup(val host: String, val domain: String)
