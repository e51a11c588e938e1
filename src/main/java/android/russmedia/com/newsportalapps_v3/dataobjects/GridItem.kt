/*
 * Immutable grid entry record: nullable image, icon and title strings plus a non-null Class
 * restricted to AppCompatActivity subclasses.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects

import androidx.appcompat.app.AppCompatActivity

data class GridItem(
    val backgroundImageResource: String?,
    val serviceIconResource: String?,
    val title: String?,                  // Title text
    val activityClass: Class<out AppCompatActivity>
)
