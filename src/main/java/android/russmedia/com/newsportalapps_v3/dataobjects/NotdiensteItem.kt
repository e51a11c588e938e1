/*
 * Immutable entry of five nullable strings; the phone number and opening hours are plain text.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects

data class NotdiensteItem (
    val icon: String?,
    val name: String?,
    val address: String?,
    val number: String?,
    val telOpenHours: String?

)
