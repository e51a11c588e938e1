/*
 * Builds weather warning cards from a JSON array passed as the detail_data extra. Consecutive
 * entries that share an IDENTIFIER count as one warning. Their AREADESC names are joined with
 * commas, and only the last entry of the run inflates a card, using its own fields plus any
 * carried over from earlier entries. init_mappings must run before parsing, because the card
 * images are looked up by EC_GROUP and SEVERITY in its two maps. A JSON error ends the loop, and
 * cards already added stay on screen.
 */
package android.russmedia.com.newsportalapps_v3.activities

import android.os.Bundle
import android.russmedia.com.newsportalapps_v3.R
import android.russmedia.com.newsportalapps_v3.helper.Utils
import android.view.LayoutInflater
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ActivityWeatherwarning : RMActivity() {

    /**
     * Passed to set_actionbar; it stays 0 because nothing here changes it.
     */
    private var design = 0

    /**
     * Maps EC_GROUP values to type icons; an unknown group falls back to a default icon later.
     */
    private var warning_state_mapping = HashMap<String, Int>()
    /**
     * Maps SEVERITY values to level images; an unknown severity has no fallback.
     */
    private var severity_state_mapping = HashMap<String, Int>()
    private val TAG = "ActivityWeatherwarning"

    /**
     * Fills both lookup maps; keys must match the JSON strings exactly, since HashMap lookups are
     * case-sensitive.
     */
    fun init_mappings() {
        warning_state_mapping["WIND"] = R.drawable.weatherwarning_state_wind_detail
        warning_state_mapping["SNOWFALL"] = R.drawable.weatherwarning_state_snow_detail
        warning_state_mapping["SNOWDRIFT"] = R.drawable.weatherwarning_state_slippery_detail
        warning_state_mapping["RAIN"] = R.drawable.weatherwarning_state_rain_detail
        warning_state_mapping["FROST"] = R.drawable.weatherwarning_state_freezy_detail

        severity_state_mapping["Minor"] = R.drawable.weatherwarning_level_1_detail
        severity_state_mapping["Moderate"] = R.drawable.weatherwarning_level_2_detail
        severity_state_mapping["Severe"] = R.drawable.weatherwarning_level_3_detail
        severity_state_mapping["Extreme"] = R.drawable.weatherwarning_level_4_detail
    }

    override fun getTag(): String {
        return TAG
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Requested before super.onCreate and setContentView, because window features must be set
        // before content is added.
        window.requestFeature(Window.FEATURE_ACTION_BAR)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weatherwarning)

        set_actionbar("UNWETTER WARNUNG", design)

        init_mappings()
        val extras = intent.extras

        // Null when the activity was started without extras.
        val detail_data = extras?.getString("detail_data")

        val warning_wrapper_view = findViewById<LinearLayout>(R.id.weatherwarning_wrapper)
        val inflater = LayoutInflater.from(baseContext)

        // These persist across loop iterations, so a field missing from an entry keeps the value
        // of an earlier entry.
        var current_ec_group = ""
        var current_severity = ""
        var current_headline = ""
        var current_description = ""
        var current_area_code = ""
        var current_area_desc = ""
        var current_onset = ""
        var current_expires = ""


        try {

            // A parse error here or in any getString below jumps to the outer catch and skips the
            // remaining entries.
            val jsonArray = JSONArray(detail_data)
            for (i in 0..<jsonArray.length()) {
                val item = jsonArray.get(i) as JSONObject

                if (item.has("IDENTIFIER")) {
                    // An entry without IDENTIFIER keeps the previous identifier, which the
                    // neighbour comparisons below then use.
                    current_area_code = item.getString("IDENTIFIER")
                }

                // if the next element has the same identifier, then it is the same warning expanded to multiple districts
                // so just add the district name and skip to build the view
                // since the json only has one area per entry, there is a high likelyhood of multiple same warnings
                var skip_view_element = (i + 1 < jsonArray.length()) && (jsonArray.get(
                    i + 1
                ) as JSONObject).has("IDENTIFIER") && current_area_code == (jsonArray.get(
                    i + 1
                ) as JSONObject).getString("IDENTIFIER")

                // True when the previous entry has the same identifier, so this entry continues a
                // run. Example with identifiers A, A, B: skip is true, false, false, and add is
                // true only for the second A. That gives one card for A listing both area names,
                // then one card for B.
                var add_district_name =
                    (i - 1 >= 0) && (jsonArray.get(
                        i - 1
                    ) as JSONObject).has("IDENTIFIER") && current_area_code == (jsonArray.get(i - 1) as JSONObject).getString(
                        "IDENTIFIER"
                    )

                if (item.has("AREADESC")) {
                    val name = item.getString("AREADESC")

                    if (add_district_name) {
                        // Appends to the names gathered from earlier entries of the same run.
                        current_area_desc = current_area_desc.plus(", ${name}")
                    } else {
                        current_area_desc = name
                    }
                }

                // Only the last entry of a run gets here, so its fields, not the first entry's,
                // fill the card.
                if (!skip_view_element) {

                    if (item.has("SEVERITY")) {
                        current_severity = item.getString("SEVERITY")
                    }

                    if (item.has("HEADLINE")) {
                        current_headline = item.getString("HEADLINE")
                    }

                    if (item.has("ONSET")) {
                        current_onset = item.getString("ONSET")
                    }

                    if (item.has("EXPIRES")) {
                        current_expires = item.getString("EXPIRES")
                    }


                    if (item.has("DESCRIPTION")) {
                        current_description = item.getString("DESCRIPTION")
                    }

                    if (item.has("EC_GROUP")) {
                        current_ec_group = item.getString("EC_GROUP")
                    }

                    // Both timestamps are reformatted from a pattern ending in a literal Z to a
                    // short weekday and date form, joined with a dash and followed by Uhr.
                    val date_range_weatherwarning =
                        Utils.reformat_date_weatherwarning(
                            current_onset,
                            "yyyy-MM-dd'T'HH:mm:ss'Z'",
                            "E, d. MMM, HH:mm"
                        ) + " - " + Utils.reformat_date_weatherwarning(
                            current_expires,
                            "yyyy-MM-dd'T'HH:mm:ss'Z'",
                            "E, d. MMM, HH:mm"
                        ) + " Uhr"


                    val weatherwarning_type_image =
                        warning_state_mapping.get(current_ec_group)
                            ?: R.drawable.weatherwarning_state_default_detail

                    // Inflated with no parent, then appended to the wrapper below.
                    val weatherwarning_detail_item =
                        inflater.inflate(
                            R.layout.pl_weatherwarning_detail_item,
                            null
                        )

                    // Get pointers to view objects
                    val weatherwarning_color =
                        weatherwarning_detail_item.findViewById(R.id.warning_color) as ImageView
                    val weatherwarning_type =
                        weatherwarning_detail_item.findViewById(R.id.warning_symbol) as ImageView
                    val weatherwarning_region =
                        weatherwarning_detail_item.findViewById(R.id.warning_area_wide) as TextView
                    val weatherwarning_headline =
                        weatherwarning_detail_item.findViewById(R.id.warning_headline) as TextView
                    val weatherwarning_period =
                        weatherwarning_detail_item.findViewById(R.id.warning_validity) as TextView
                    val weatherwarning_description =
                        weatherwarning_detail_item.findViewById(R.id.warning_description) as TextView

                    // An unknown or missing severity makes the !! throw, and the catch below takes
                    // it, so that card is skipped and the loop goes on.
                    try {
                        weatherwarning_color.setImageDrawable(
                            ContextCompat.getDrawable(
                                this, severity_state_mapping[current_severity]!!
                            )
                        )
                        weatherwarning_type.setImageDrawable(
                            ContextCompat.getDrawable(
                                this, weatherwarning_type_image
                            )
                        )
                        weatherwarning_region.text = current_area_desc
                        weatherwarning_headline.text = current_headline
                        weatherwarning_period.text = date_range_weatherwarning
                        weatherwarning_description.text = current_description

                        try {
                            warning_wrapper_view.addView(weatherwarning_detail_item)

                        } catch (exc: Exception) {
                            exc.printStackTrace()
                        }

                    } catch (exc: Exception) {
                        exc.printStackTrace()
                    }
                }

            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }


    }

    /**
     * Left empty, so navigation requests reaching this screen are ignored.
     */
    override fun navigateTo(url: String, view_type: String, view_title: String, design: Int) {

    }

    /**
     * Left empty; this screen builds everything from the intent extra.
     */
    override fun apiResponseReceived(obj: String, tag: Int) {

    }

}
