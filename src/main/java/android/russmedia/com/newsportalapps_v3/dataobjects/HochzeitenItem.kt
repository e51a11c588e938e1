/*
 * Immutable pair of nullable image and title strings, compared by value as a data class.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects

data class HochzeitenItem(
    val hochzeitenImage: String?,
    val hochzeitenTitle: String?
)
