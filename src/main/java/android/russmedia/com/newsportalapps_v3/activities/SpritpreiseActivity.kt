/*
 * Shows fuel prices for petrol stations and diesel stations in a list that the user can switch
 * between with two tabs and filter by address. onCreate binds the views, attaches the tab
 * listeners and requests both price feeds. jsonReceived tells the replies apart by request tag and
 * parses each into its own list. Only the petrol reply puts a list on screen and hides the loader.
 * setupRecyclerView hands the adapter a copy of the chosen list, which the search filter rewrites
 * in place, while the filter always searches the full list it was given.
 */
package android.russmedia.com.newsportalapps_v3.activities

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.russmedia.com.newsportalapps_v3.R
import android.russmedia.com.newsportalapps_v3.adapters.SpritpreiseAdapter
import android.russmedia.com.newsportalapps_v3.dataobjects.SpritpreiseItem
import android.russmedia.com.newsportalapps_v3.helper.JsonParser
import android.russmedia.com.newsportalapps_v3.helper.Utils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SearchView
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class SpritpreiseActivity : RMActivity() {

    private var spritpreise_recycler_view: RecyclerView? = null
    private var loader_ll: LinearLayout? = null
    private var spritpreise_service_search_view: SearchView? = null
    private var super_95_text_view: TextView? = null
    private var diesel_text_view: TextView? = null
    private var super_95_underline_view: View? = null
    private var diesel_underline_view: View? = null

    /**
     * Entries are only ever appended and never cleared, so a second reply for the same tag adds to
     * the entries already here.
     */
    private var spritpreiseGasDataList: MutableList<SpritpreiseItem> = ArrayList()
    private var spritpreiseDieselDataList: MutableList<SpritpreiseItem> = ArrayList()
    /**
     * Same instance the current adapter holds: filterDataList clears and refills it in place,
     * while setupRecyclerView swaps in a fresh copy along with a new adapter.
     */
    private var spritpreiseFilteredDataList: MutableList<SpritpreiseItem> = ArrayList()

    /**
     * Request tags passed to getJson and matched in jsonReceived to route each reply to its list.
     */
    private val SERVICE_GAS_TAG = 4006 // Benzin
    private val SERVICE_DIESEL_TAG = 4007 // Diesel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_spritpreise)
        // Pads the root view by the system bar insets and returns them unconsumed, so content
        // stays clear of the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // Views must be bound before the listeners are attached and before any reply can touch
        // them; a view that is not found is a null field, and the ?. calls then do nothing.
        initUI()
        setupOnClickListeners()
        fetchDataFromApiNew()
        set_actionbar("", 0)
        getURL(UtilsService.ServiceType.WEATHER)
    }

    /**
     * Builds the service parameters for the given type and passes them, with the current latitude
     * and longitude, to UtilsService.getDataUrl; the result is not kept.
     */
    private fun getURL(type: UtilsService.ServiceType) {
        val params = UtilsService.getServiceParams(this, type)
        UtilsService.getDataUrl(this, params, locationManager.get_lat_lon())
    }

    /**
     * Inflates one of three back-bar layouts chosen by design (1, 2, or any other value for the
     * default) and installs it as the custom action bar view. It returns early, leaving the bar
     * untouched, when there is no support action bar or when the layout has no navbar_back_text.
     */
    override fun set_actionbar(title: String?, design: Int) {
        supportActionBar ?: return

        supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)

        val view = LayoutInflater.from(this).inflate(
            when (design) {
                1 -> R.layout.action_bar_back_1
                2 -> R.layout.action_bar_back_2
                else -> R.layout.action_bar_back
            },
            null
        )
        if (design != 2) {
            view.setBackgroundColor(appConfig.baseColor)
        }

        val b_back = view.findViewById<ImageButton>(R.id.navbar_back)
        b_back?.setOnClickListener {
            onNavBarBackClick(it)
        }
        val tv_title = view.findViewById<TextView>(R.id.navbar_back_text) ?: return

        // With redesigned titles, the text goes to the activity's own app_title view if it exists,
        // otherwise to the bar's text view. A null title hides the view, and any non-null title
        // shows it.
        val textView = if (appConfig.cfg().redesign_titles()) {
            findViewById<TextView>(R.id.app_title) ?: tv_title
        } else {
            tv_title
        }
        textView.apply {
            if (title != null) {
                text = title
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
        view.findViewById<ViewGroup>(R.id.ee_wrapper_nav_back).visibility = View.INVISIBLE

        supportActionBar?.customView = view
        Utils.removeActionbarMargin(view)
    }

    /**
     * Each reply is parsed in a coroutine on the main thread. The diesel reply only fills its
     * list, while the petrol reply also resets the search and shows its list. A null response with
     * a known tag is dropped silently, and an unknown tag is only logged.
     */
    override fun jsonReceived(response: JSONObject?, tag: Int, online: Boolean) {

        if (tag == SERVICE_DIESEL_TAG) {
            response?.let {
                CoroutineScope(Dispatchers.Main).launch {
                    loadGasStationDataJson(response, spritpreiseDieselDataList)
                }
            }
        } else if (tag == SERVICE_GAS_TAG) {
            response?.let {
                CoroutineScope(Dispatchers.Main).launch {
                    loadGasStationDataJson(response, spritpreiseGasDataList)
                    // Resets any leftover search text so the newly shown list starts unfiltered.
                    spritpreise_service_search_view?.setQuery("", false)
                    setupRecyclerView(spritpreiseGasDataList)
                    loader_ll?.visibility = View.GONE
                }
            }
        } else {
            Log.e("Tag error", response.toString())
        }
    }

    override fun apiResponseReceived(obj: String?, tag: Int) {
    }

    override fun navigateTo(url: String?, view_type: String?, view_title: String?, design: Int) {
    }

    /**
     * Parsing runs on IO; the entries are added to dataList on the caller's thread (Main) after it
     * ends. Only elements of type "gasstationInfo" are added. A missing "elements" array leaves the
     * list unchanged.
     */
    private suspend fun loadGasStationDataJson(response: JSONObject, dataList: MutableList<SpritpreiseItem>) {
        val parsed = ArrayList<SpritpreiseItem>()
        withContext(Dispatchers.IO) {
            val elementsJsonArray = JsonParser.getJSONArray(response, "elements")
            if (elementsJsonArray != null) {
                for (i in 0 until elementsJsonArray.length()) {
                    val element = JsonParser.getJSONObject(elementsJsonArray, i)
                    if (JsonParser.getString(element, "type") == "gasstationInfo") {
                        addGasStationToDataList(element, parsed)
                    }
                }
            }
        }
        dataList.addAll(parsed)
    }

    /**
     * Both requests name the same township and differ only in the fuel parameter. Their replies
     * may arrive in either order.
     */
    private fun fetchDataFromApiNew() {
        val apiUrlGas = "https://api.newsportal.example/1.1/at/volat/service/gasstations?township=Bregenz&fuel=SUP"
        val apiUrlDiesel = "https://api.newsportal.example/1.1/at/volat/service/gasstations?township=Bregenz&fuel=DIE"

        this@SpritpreiseActivity.getJson(apiUrlGas, SERVICE_GAS_TAG)
        this@SpritpreiseActivity.getJson(apiUrlDiesel, SERVICE_DIESEL_TAG)

    }

    /**
     * Builds one list item from a station object. The address joins the street, zip code and city,
     * so "Main St 1", "1234" and "Town" become "Main St 1, 1234 Town".
     */
    internal fun addGasStationToDataList(gasStation: JSONObject, dataList: MutableList<SpritpreiseItem>) {
        val icon = JsonParser.getString(gasStation,"icon")
        val name = JsonParser.getString(gasStation,"name")
        val street = JsonParser.getString(gasStation,"street")
        val zipcode = JsonParser.getString(gasStation,"zipcode")
        val city = JsonParser.getString(gasStation,"city")
        val distanceFormatted = JsonParser.getString(gasStation,"distanceFormatted")
        val priceFormatted = JsonParser.getString(gasStation,"priceFormatted")
        val address = "$street, $zipcode $city"

        val spritpreiseGasItem = SpritpreiseItem(icon, name, address, distanceFormatted, priceFormatted)
        dataList.add(spritpreiseGasItem)
        Log.d("spritpreiseGasItem", "Got: $spritpreiseGasItem")
    }

    /**
     * Replaces the query listener each time a list is shown. The listener captures that full list,
     * so every keystroke searches the whole tab rather than earlier results. Submit returns false
     * and leaves it to the SearchView, while a text change is reported as handled.
     */
    private fun setupSearchViewFilter(dataList: List<SpritpreiseItem>) {
        spritpreise_service_search_view?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                if (newText != null) {
                    filterDataList(newText, dataList)
                }
                return true
            }
        })
    }

    /**
     * Rebuilds the adapter's list from scratch for each query. For example, "bregenz" keeps an
     * item whose address ends in "6900 Bregenz".
     */
    private fun filterDataList(query: String, dataList: List<SpritpreiseItem>) {
        spritpreiseFilteredDataList.clear()

        for (item in dataList) {
            if (itemContainsQuery(item, query)) {
                spritpreiseFilteredDataList.add(item)
            }
            spritpreise_recycler_view?.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Only the address is searched, ignoring case; the name and price are not.
     */
    private fun itemContainsQuery(item: SpritpreiseItem, query: String): Boolean {
        val address = item.address
        return address?.contains(query, ignoreCase = true)!!
    }

    /**
     * A tab switches lists only while its underline is hidden. Tapping the tab that is already
     * active just replays the animations without rebuilding the list.
     */
    private fun setupOnClickListeners() {
        super_95_text_view?.setOnClickListener {
            if (super_95_underline_view?.visibility == View.INVISIBLE) {
                diesel_underline_view?.visibility = View.INVISIBLE
                super_95_underline_view?.visibility = View.VISIBLE
                spritpreise_service_search_view?.setQuery("", false)
                setupRecyclerView(spritpreiseGasDataList)
            }
            setupAnimation(it)
            animateLine(super_95_underline_view!!)
        }

        diesel_text_view?.setOnClickListener {
            if (diesel_underline_view?.visibility == View.INVISIBLE) {
                diesel_underline_view?.visibility = View.VISIBLE
                super_95_underline_view?.visibility = View.INVISIBLE
                spritpreise_service_search_view?.setQuery("", false)
                setupRecyclerView(spritpreiseDieselDataList)
            }
            setupAnimation(it)
            animateLine(diesel_underline_view!!)
        }
    }

    /**
     * Press effect: the view shrinks to 90 % over 200 ms, then after a further 200 ms delay grows
     * back to 100 % over 200 ms, about 600 ms in all.
     */
    private fun setupAnimation(view: View) {
        val scaleDownX = ObjectAnimator.ofFloat(view, View.SCALE_X, 0.9f)
        val scaleDownY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.9f)
        scaleDownX.duration = 200
        scaleDownY.duration = 200

        val scaleUpX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.0f)
        val scaleUpY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.0f)
        scaleUpX.duration = 200
        scaleUpY.duration = 200

        val scaleDown = AnimatorSet()
        scaleDown.play(scaleDownX).with(scaleDownY)

        val scaleUp = AnimatorSet()
        scaleUp.play(scaleUpX).with(scaleUpY)

        scaleUp.startDelay = 200

        val scaleAnimator = AnimatorSet()
        scaleAnimator.playSequentially(scaleDown, scaleUp)

        scaleAnimator.start()
    }

    /**
     * The underline grows from zero scale while sliding in from an offset of half its width. A 200
     * px line, for example, starts 100 px to the right, and both animations run together over 500
     * ms.
     */
    private fun animateLine(line: View) {
        val translationX = ObjectAnimator.ofFloat(line, "translationX", line.width / 2f, 0f)
        val scaleX = ObjectAnimator.ofFloat(line, "scaleX", 0f, 1f)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(translationX, scaleX)
        animatorSet.duration = 500
        animatorSet.start()
    }

    /**
     * An empty list leaves the current adapter and search listener in place. Tapping the diesel
     * tab before its reply has arrived therefore keeps the previous list on screen. The copy keeps
     * filtering from ever changing the per-fuel lists.
     */
    private fun setupRecyclerView(dataList: List<SpritpreiseItem>) {
        if (!dataList.isEmpty()) {
            spritpreiseFilteredDataList = dataList.toMutableList()
            val adapter = SpritpreiseAdapter(this, spritpreiseFilteredDataList)
            spritpreise_recycler_view?.adapter = adapter
            setupSearchViewFilter(dataList)
        }
    }

    override fun getTag(): String? {
        return "null"
    }

    /**
     * The layout manager is set here, before any adapter is installed.
     */
    private fun initUI() {
        spritpreise_recycler_view = findViewById(R.id.spritpreise_recycler_view)
        spritpreise_recycler_view?.layoutManager = LinearLayoutManager(this)

        loader_ll = findViewById(R.id.loader_ll)

        spritpreise_service_search_view = findViewById(R.id.spritpreise_service_search_view)

        super_95_text_view = findViewById(R.id.super_95_text_view)
        diesel_text_view = findViewById(R.id.diesel_text_view)
        super_95_underline_view = findViewById(R.id.super_95_underline_view)
        diesel_underline_view = findViewById(R.id.diesel_underline_view)

    }
}
