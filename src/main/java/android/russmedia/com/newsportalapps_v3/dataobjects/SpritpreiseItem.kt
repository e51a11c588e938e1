/*
 * Immutable entry of five nullable strings; distance and price stay text and need parsing before
 * any arithmetic.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects

data class SpritpreiseItem(
    val icon: String?,
    val title: String?,
    val address: String?,
    val distance: String?,
    val price: String?
)
