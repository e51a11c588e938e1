/*
 * Shows the traffic reports for the current position. onCreate sets up the list and asks for the
 * traffic service JSON through the inherited getJson, and the answer comes back in jsonReceived
 * under TRAFFIC_TAG. jsonReceived empties the shared list, fills it off the main thread in
 * loadTrafficDataJson, then sets a new adapter over that same list and hides the loader.
 */
package android.russmedia.com.newsportalapps_v3.activities

import android.os.Bundle
import android.russmedia.com.newsportalapps_v3.R
import android.russmedia.com.newsportalapps_v3.adapters.VerkehrsMeldungenAdapter
import android.russmedia.com.newsportalapps_v3.dataobjects.VerkehrsMeldungenItem
import android.russmedia.com.newsportalapps_v3.helper.JsonParser
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Screen listing the traffic reports for the township last chosen for the traffic service (or the
 * position).
 */
class VerkehrsMeldungenActivity : RMActivity() {

    private var verkehrs_meldungen_recycler_view: RecyclerView? = null
    private var loader_ll: LinearLayout? = null

    /**
     * One instance for the activity's whole life: each answer clears and refills it, and every
     * adapter is given this same reference.
     */
    private val verkehrs_meldungen_datalist: MutableList<VerkehrsMeldungenItem> = mutableListOf()

    /**
     * Request tag passed to getJson and checked in jsonReceived to pick out the traffic answer;
     * answers with any other tag are only logged.
     */
    private val TRAFFIC_TAG = 4008

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verkehrs_meldungen)
        // Pads the root view by the system bar insets so the content is not drawn under the status
        // and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        set_actionbar("Verkehrsmeldungen", 0)

        verkehrs_meldungen_recycler_view = findViewById(R.id.verkehrs_meldungen_recycler_view)
        verkehrs_meldungen_recycler_view?.layoutManager = LinearLayoutManager(this)
        loader_ll = findViewById(R.id.loader_ll)

        // The request starts at once, and the loader layout stays visible until jsonReceived
        // handles a non-null answer.
        getJson(getURL(UtilsService.ServiceType.TRAFFIC), TRAFFIC_TAG)
    }

    /**
     * Builds the data URL from the traffic service's parameters and the latitude and longitude the
     * location manager gives, so the reports follow the device's position.
     */
    private fun getURL(type: UtilsService.ServiceType): String {
        val params = UtilsService.getServiceParams(this, type)
        return UtilsService.getDataUrl(this, params, locationManager.get_lat_lon())
    }

    override fun jsonReceived(response: JSONObject?, tag: Int, online: Boolean) {
        if (tag == TRAFFIC_TAG) {
            if (response != null) {
                // Runs on the main thread so the adapter and the loader can be touched; this
                // coroutine waits for the parsing on IO before it sets the adapter.
                CoroutineScope(Dispatchers.Main).launch {
                    // Clearing first means a repeated answer replaces the old reports instead of
                    // adding to them.
                    verkehrs_meldungen_datalist.clear()
                    loadTrafficDataJson(response, verkehrs_meldungen_datalist)
                    verkehrs_meldungen_recycler_view?.adapter =
                        VerkehrsMeldungenAdapter(this@VerkehrsMeldungenActivity, verkehrs_meldungen_datalist)
                    loader_ll?.visibility = View.GONE
                }
            }
        } else {
            // The body is logged as text, or as "null" when there is no response.
            Log.e("Tag error", response.toString())
        }
    }

    /**
     * Only elements of type "trafficInfo" become list items.
     */
    private suspend fun loadTrafficDataJson(response: JSONObject, dataList: MutableList<VerkehrsMeldungenItem>) {
        // withContext returns only when the loop is done, so the caller always sees the filled
        // list.
        withContext(Dispatchers.IO) {
            val elements = JsonParser.getJSONArray(response, "elements")
            // When getJSONArray returns null the list stays empty and the screen shows no rows.
            if (elements != null) {
                for (i in 0 until elements.length()) {
                    val entry = JsonParser.getJSONObject(elements, i)
                    // Entries of any other type are skipped: elements of types trafficInfo, ad,
                    // trafficInfo give two rows.
                    if (JsonParser.getString(entry, "type") == "trafficInfo") {
                        // The six strings go in by position as icon, roadNumber, road, text,
                        // distanceFormatted and delayFormatted; swapping two changes which row
                        // view shows them.
                        dataList.add(
                            VerkehrsMeldungenItem(
                                JsonParser.getString(entry, "icon"),
                                JsonParser.getString(entry, "roadNumber"),
                                JsonParser.getString(entry, "road"),
                                JsonParser.getString(entry, "text"),
                                JsonParser.getString(entry, "distanceFormatted"),
                                JsonParser.getString(entry, "delayFormatted")
                            )
                        )
                    }
                }
            }
        }
    }

    override fun apiResponseReceived(obj: String?, tag: Int) {

    }

    override fun getTag(): String {
        return "VerkehrsMeldungen"
    }

    override fun navigateTo(url: String?, view_type: String?, view_title: String?, design: Int) {

    }

}
