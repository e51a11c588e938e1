/*
 * Builds a bottom navigation bar from two index-aligned lists of icon keys and labels. setupView
 * stores the lists, inflates one of three layouts chosen by the label count, then looks up views
 * by generated ids and fills in each item's icon and label. Items are matched by position across
 * iconConfig, textConfig, icons, texts and navZone. Selection only recolours the views: every item
 * is greyed, then one is tinted black. setupView must run before the getters or selection methods,
 * because they read the lateinit lists it sets.
 */
package android.russmedia.com.newsportalapps_v3.customviews

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.russmedia.com.newsportalapps_v3.R
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import java.util.ArrayList

class DynamicFlexibleBottomBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    companion object {
        private const val DEFAULT_STYLE = 0
        /**
         * Used together with DEFAULT_TEXT_CONFIG when the caller passes an empty icon list;
         * entries pair with the labels by index.
         */
        private val DEFAULT_ICON_CONFIG = arrayListOf("home", "vplus", "weather", "gemeinde", "video")

        /**
         * Full drawable names that createDrawableWithString accepts; any other key resolves to
         * bottom_nav_new_default.
         */
        private val AVAILABLE_ICONS = arrayListOf("bottom_nav_new_home",
            "bottom_nav_new_vplus",
            "bottom_nav_new_weather",
            "bottom_nav_new_gemeinde",
            "bottom_nav_new_video",
            "bottom_nav_new_menu",
            "bottom_nav_new_default", "bottom_nav_new_social", "bottom_nav_new_laendlekicker")

        private val DEFAULT_TEXT_CONFIG = arrayListOf("Home", "V+", "Wetter", "Gemeinde", "Video")
    }

    /**
     * Set only by setupView; reading either list before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var iconConfig :ArrayList<String>
    lateinit var textConfig:ArrayList<String>

    var icons: ArrayList<ImageView> = ArrayList<ImageView>()
    var texts: ArrayList<TextView> = ArrayList<TextView>()
    var underlines: ArrayList<View> = ArrayList<View>()
    var navZone: ArrayList<LinearLayout> = ArrayList<LinearLayout>()

    var bottomType = DEFAULT_STYLE

    lateinit var defaultView: View

    // Icon und Text werden über ihre Position in den Listen einander zugeordnet

    fun setupView(iconConfigParam: ArrayList<String>,
        textConfigParam: ArrayList<String>, selectorEnabled: Boolean, underlineEnabled: Boolean) {

        // Einstellungen speichern
        if (iconConfigParam.isEmpty()) {
            // An empty icon list replaces both lists with the defaults, so textConfigParam is
            // ignored in that case.
            iconConfig = DEFAULT_ICON_CONFIG
            textConfig = DEFAULT_TEXT_CONFIG
        }
        else {
            iconConfig = iconConfigParam
            textConfig = textConfigParam
        }

        computeBottomType() // Die Anzahl der Elemente bestimmt das Layout

        // Five labels select the default layout, four select the small one, and any other count
        // selects the extra layout.
        if (bottomType == DEFAULT_STYLE) {
            LayoutInflater.from(context).inflate(R.layout.dynamic_bottom_bar_default, this, true)
        }
        else if (bottomType == 2) {
            LayoutInflater.from(context).inflate(R.layout.dynamic_bottom_bar_small, this, true)
        }
        else {
            LayoutInflater.from(context).inflate(R.layout.dynamic_bottom_bar_extra, this, true)
        }

        // Must follow inflation, since initElements finds its views inside the layout just added.
        initElements()
    }


    // -----------------------------------    Private Funktionen   ------------------------------------------------

    // initElements initialisiert die Elemente der Leiste laut Einstellungen

    private fun initElements() {
        // Alle NavZone IDs durchgehen
        var i = 0
        // Index i runs from 0 to the item count minus 1. Three items, for example, use dbbIcon0 to
        // dbbIcon2, dbbText0 to dbbText2 and dbbNav0 to dbbNav2.
        for (e in iconConfig) {

            val IconIdName = "dbbIcon$i"
            val IconID = resources.getIdentifier(IconIdName, "id", context.packageName)

            val TextIdName = "dbbText$i"
            val TextID = resources.getIdentifier(TextIdName, "id", context.packageName)

            val NavIdName = "dbbNav$i"
            val NavID = resources.getIdentifier(NavIdName, "id", context.packageName)

            // füge TextItems bzw. Icons UI-Elemente der Liste zu
            texts.add(findViewById(TextID))
            icons.add(findViewById(IconID))
            navZone.add(findViewById(NavID))

            // Definiere die Icons laut den gewählten Einstellungen

          icons[i].setImageDrawable(  createDrawableWithString( "bottom_nav_new_" + iconConfig[i]) )
          // The label is taken from the same index as the icon key.
          texts[i].text = textConfig[i]

            i++
        }

        // für das Menü
        val LayoutVariableName = "dbbNav$i"
        // After the loop, i equals the item count, so the next nav id holds the menu. With five
        // items that id is dbbNav5.
        val LayoutResourceId = resources.getIdentifier(LayoutVariableName, "id", context.packageName)
        menuNavZone = findViewById(LayoutResourceId)

        // initiales Grafikbild
        graphicSelectBottomBar(0)
    }

    /**
     * Turns a name into a drawable, falling back to the default icon for any name outside
     * AVAILABLE_ICONS.
     */
    private fun createDrawableWithString(imgName: String): Drawable {
        var drawable: Drawable

        if (imgName in AVAILABLE_ICONS) {
            // Das Icon ist vorhanden
            drawable = ResourcesCompat.getDrawable(
                resources,
                resources.getIdentifier(imgName, "drawable", context.packageName),
                null)!!

        } else {
            // Das Icon fehlt (ersetzt durch default)
            drawable = ResourcesCompat.getDrawable(
                resources,
                resources.getIdentifier("bottom_nav_new_default", "drawable", context.packageName),
                null)!!

        }

        return drawable
    }

    private fun computeBottomType() {
        // Sizes 5, 4 and other counts map to 0, 2 and 1. setupView checks only 0 and 2, so type 1
        // inflates the extra layout.
        bottomType = if (textConfig.size == 5) DEFAULT_STYLE  //standard
        else if (textConfig.size == 4) 2
        else 1
    }

    fun getNavZones ():ArrayList<LinearLayout> {
        return navZone
    }

    /**
     * Set in initElements; findViewById leaves it null if the layout has no matching id.
     */
    var menuNavZone: LinearLayout? = null
    fun getMenuNav (): LinearLayout? {
        return menuNavZone
    }


    /**
     * A pos outside 0 until iconConfig.size only deselects, leaving every item grey, so -1 clears
     * the selection.
     */
    fun graphicSelectBottomBar(pos: Int) {
        deselectGraphic()
        if (pos >= 0 && pos < iconConfig.size) {
            icons[pos]!!.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.black), PorterDuff.Mode.SRC_IN)
            texts[pos]!!.setTextColor(ContextCompat.getColor(context, R.color.black))
        }
    }

    fun deselectGraphic() {
        var pos = 0
        for (e in iconConfig) {
            // Loops over the configured item count, so icons and texts need at least that many
            // entries filled by initElements.
            icons[pos]!!.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.gray_bottom_bar), PorterDuff.Mode.SRC_IN)
            texts[pos]!!.setTextColor(ContextCompat.getColor(context, R.color.gray_bottom_bar))
            pos++
        }
    }

}
