/*
 * Immutable entry of six nullable strings, including two icon values; distance and extra time are
 * kept as text.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects

 data class VerkehrsMeldungenItem(
    val icon: String?,
    val whiteTextIcon: String?,
    val roadName :String?,
    val address : String?,
    val distance : String?,
    val extraTime : String?
)
