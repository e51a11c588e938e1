/* Stand-in for the consentmanager SDK (not served): the shared consent layer configuration. Kotlin,
 * because the app uses it as an object (`val config = CmpConfig`). */
package net.consentmanager.sdk.consentlayer.model

object CmpConfig {
    var id: String? = null
    var domain: String? = null
    var appName: String? = null
    var language: String? = null
}
