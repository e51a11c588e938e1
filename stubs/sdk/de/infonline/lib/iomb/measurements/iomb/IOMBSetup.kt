/* Stand-in for the INFOnline IOMb SDK (not served): setup of an IOMb measurement. Kotlin, because the
 * app builds it with named arguments. */
package de.infonline.lib.iomb.measurements.iomb

class IOMBSetup(val host: String, val offerIdentifier: String)
