/*
 * Shows a list of services loaded as JSON, switched between a current-location tab and four
 * township tabs, plus four rows that open the phone dialer. onCreate finds the views in initUI,
 * requests data for the current location with EMERGENCIES_TAG, then attaches the click listeners.
 * jsonReceived handles responses with that tag: loadEmergenciesDataJson parses them off the main
 * thread, the shared list is refilled, and setupRecyclerView shows it. A tab tap hides the other
 * underlines, shows its own, requests that township's data and plays two animations. initUI must
 * run before setupOnClickListeners, because listeners are attached only to views that initUI
 * found.
 */
package android.russmedia.com.newsportalapps_v3.activities

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.russmedia.com.newsportalapps_v3.R
import android.russmedia.com.newsportalapps_v3.adapters.NotdiensteAdapter
import android.russmedia.com.newsportalapps_v3.dataobjects.NotdiensteItem
import android.russmedia.com.newsportalapps_v3.dataobjects.ServiceParams
import android.russmedia.com.newsportalapps_v3.helper.JsonParser
import android.russmedia.com.newsportalapps_v3.helper.Utils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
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

import org.json.JSONArray
import org.json.JSONObject

class NotdiensteActivity : RMActivity() {

    /**
     * Gets a vertical LinearLayoutManager in initUI; its adapter is replaced by setupRecyclerView
     * for each non-empty response.
     */
    private var notdienste_recycler_view: RecyclerView? = null

    /**
     * Loading indicator, shown while a response is parsed and hidden once the list is set up.
     */
    private var loader_ll: LinearLayout? = null

    /**
     * Tappable rows; setupOnClickListeners makes each one open the dialer with the number in its
     * name.
     */
    private var ll112: LinearLayout? = null
    private var ll122: LinearLayout? = null
    private var ll133: LinearLayout? = null
    private var ll144: LinearLayout? = null

    /**
     * Underlines that mark the selected tab. A tab refetches only when its own underline is
     * exactly INVISIBLE, so the layout's initial visibilities decide which tab counts as selected
     * at start.
     */
    private var aktueller_ort_underline_view: View? = null
    private var bregenz_underline_view: View? = null
    private var dornbirn_underline_view: View? = null
    private var feldkirch_underline_view: View? = null
    private var bludenz_underline_view: View? = null

    private var aktueller_ort_text_view: TextView? = null
    private var bregenz_text_view: TextView? = null
    private var dornbirn_text_view: TextView? = null
    private var feldkirch_text_view: TextView? = null
    private var bludenz_text_view: TextView? = null

    /**
     * The same list object is passed to every NotdiensteAdapter, so clearing and refilling it also
     * changes what an attached adapter reads.
     */
    private val notdienste_api_datalist: MutableList<NotdiensteItem> = mutableListOf()
    /**
     * All five tabs request with this one tag, so jsonReceived cannot tell township responses
     * apart; the list shows whichever response is handled last.
     */
    private val EMERGENCIES_TAG = 4003

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notdienste)
        // Pads the root view by the system bar insets so content is not drawn under the status and
        // navigation bars; returning the insets unchanged lets child views receive them too.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // An empty title is not null, so set_actionbar shows the title view with empty text rather
        // than hiding it.
        set_actionbar("", 0)
        initUI()

        // The first load uses the service URL built from the device location, matching the
        // current-location tab.
        getJson(getURL(UtilsService.ServiceType.EMERGENCIES), EMERGENCIES_TAG)
        setupOnClickListeners()
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
     */
    private fun dialPhoneNumber(phoneNumber: String) {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
        startActivity(intent)
    }

    /**
     * A response with the right tag but a null body is ignored, so the previous list stays on
     * screen.
     */
    override fun jsonReceived(response: JSONObject?, tag: Int, online: Boolean) {
        if (tag == EMERGENCIES_TAG) {
            if (response != null) {
                // The coroutine starts on the main thread, so the loader can be shown before
                // parsing moves to the IO thread and hidden after it returns.
                CoroutineScope(Dispatchers.Main).launch {
                    loader_ll?.visibility = View.VISIBLE
                    // Parsed into a list of its own; the shown list is then cleared and refilled
                    // here on the main thread, so a new township replaces the old entries and two
                    // responses never mix.
                    val dataList = mutableListOf<NotdiensteItem>()
                    loadEmergenciesDataJson(response, dataList)
                    notdienste_api_datalist.clear()
                    notdienste_api_datalist.addAll(dataList)
                    setupRecyclerView(notdienste_api_datalist)
                    loader_ll?.visibility = View.GONE
                }
            }
        } else {
            Log.e("Tag error", response.toString())
        }
    }

    /**
     * Walks "elements" in order and keeps only entries whose "type" is "emergencyInfo"; a missing
     * array leaves dataList empty, which then clears the shown list.
     */
    private suspend fun loadEmergenciesDataJson(response: JSONObject, dataList: MutableList<NotdiensteItem>) {
        return withContext(Dispatchers.IO) {
            // Retrieve the "elements" array from a JSONObject
            val elements: JSONArray? = JsonParser.getJSONArray(response, "elements")
            if (elements != null) {
                var index = 0
                val len: Int = elements.length()
                while (index < len) {
                    val entry: JSONObject = JsonParser.getJSONObject(elements, index)
                    val type: String = JsonParser.getString(entry, "type")
                    if (type == "emergencyInfo") {
                        addEmergenciesElementToDataList(entry, dataList)
                    }
                    index++
                }
            }
        }
    }

    // Adding the entry data to the data list
    private fun addEmergenciesElementToDataList(emergenciesElement: JSONObject, dataList: MutableList<NotdiensteItem>) {
        // Extracting the fields from the emergency JSON object
        val discipline = JsonParser.getString(emergenciesElement, "type2")
        val name = JsonParser.getString(emergenciesElement, "name")
        // Builds "street, zipcode city", for example "Hauptstraße 1", "6900" and "Bregenz" give
        // "Hauptstraße 1, 6900 Bregenz".
        val address = JsonParser.getString(emergenciesElement, "street") + ", " +
                JsonParser.getString(emergenciesElement, "zipcode") + " " +
                JsonParser.getString(emergenciesElement, "city")
        val phoneNumber = JsonParser.getString(emergenciesElement, "phone")
        val openingTimes = JsonParser.getString(emergenciesElement, "openingTimes")

        // Creating an instance of NotdiensteItem
        val notdiensteItem = NotdiensteItem(
            discipline,
            name,
            address,
            phoneNumber,
            openingTimes
        )

        //Add entry to list
        dataList.add(notdiensteItem)
    }

    override fun apiResponseReceived(obj: String, tag: Int) {

    }

    override fun getTag(): String {
        return "null"
    }

    /**
     * design 2 and 1 pick their own action bar layouts and any other value the default one; only
     * designs other than 2 get the app base colour as background.
     */
    override fun set_actionbar(title: String?, design: Int) {
        val actionBar = supportActionBar ?: return
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)

        val actionBarLayoutResId = when (design) {
            2 -> R.layout.action_bar_back_2
            1 -> R.layout.action_bar_back_1
            else -> R.layout.action_bar_back
        }

        val view = LayoutInflater.from(this).inflate(actionBarLayoutResId, null)

        if (design != 2) {
            view.setBackgroundColor(appConfig.baseColor)
        }

        // Safe call: the back button is wired only if the inflated layout contains it.
        view.findViewById<ImageButton>(R.id.navbar_back)?.setOnClickListener { v -> onNavBarBackClick(v) }

        // With redesigned titles the activity's own app_title view is used when present, otherwise
        // the one in the action bar layout.
        var title_holder = view.findViewById<TextView?>(R.id.navbar_back_text)
        // The custom action bar view is installed only when the layout has a title view; otherwise
        // the action bar is left as it was.
        if (title_holder != null) {
            if (appConfig.cfg().redesign_titles()) {
                title_holder = findViewById<TextView?>(R.id.app_title) ?: title_holder
            }

            when {
                title != null -> title_holder.apply {
                    text = title
                    visibility = View.VISIBLE
                }
                else -> title_holder.visibility = View.GONE
            }

            // INVISIBLE rather than GONE keeps the wrapper's space in the layout.
            view.findViewById<ViewGroup>(R.id.ee_wrapper_nav_back).visibility = View.INVISIBLE
            actionBar.setCustomView(view)
            Utils.removeActionbarMargin(view)
        }
    }

    /**
     * Combines the service parameters for the given type with the current latitude and longitude
     * from locationManager.
     */
    private fun getURL(type: UtilsService.ServiceType): String {
        val params: ServiceParams = UtilsService.getServiceParams(this, type)
        return UtilsService.getDataUrl(this, params, locationManager.get_lat_lon())
    }

    private fun initUI() {
        notdienste_recycler_view = findViewById(R.id.notdienste_recycler_view)
        notdienste_recycler_view?.layoutManager = LinearLayoutManager(this)
        loader_ll = findViewById(R.id.loader_ll)

        ll112 = findViewById(R.id.linear_layout_112)
        ll122 = findViewById(R.id.linear_layout_122)
        ll133 = findViewById(R.id.linear_layout_133)
        ll144 = findViewById(R.id.linear_layout_144)

        aktueller_ort_text_view = findViewById(R.id.aktueller_ort_text_view)
        aktueller_ort_underline_view = findViewById(R.id.aktueller_ort_underline_view)

        bregenz_text_view = findViewById(R.id.bregenz_text_view)
        bregenz_underline_view = findViewById(R.id.bregenz_underline_view)

        dornbirn_text_view = findViewById(R.id.dornbirn_text_view)
        dornbirn_underline_view = findViewById(R.id.dornbirn_underline_view)

        feldkirch_text_view = findViewById(R.id.feldkirch_text_view)
        feldkirch_underline_view = findViewById(R.id.feldkirch_underline_view)

        bludenz_text_view = findViewById(R.id.bludenz_text_view)
        bludenz_underline_view = findViewById(R.id.bludenz_underline_view)
    }

    /**
     * Shrinks the tapped view to 90% over 200 ms, waits 200 ms, then grows it back over 200 ms, so
     * one tap animates for 600 ms in total.
     */
    private fun setupAnimation(it: View) {
        val scaleDownX = ObjectAnimator.ofFloat(it, View.SCALE_X, 0.9f)
        val scaleDownY = ObjectAnimator.ofFloat(it, View.SCALE_Y, 0.9f)
        scaleDownX.duration = 200
        scaleDownY.duration = 200

        val scaleUpX = ObjectAnimator.ofFloat(it, View.SCALE_X, 1f)
        val scaleUpY = ObjectAnimator.ofFloat(it, View.SCALE_Y, 1f)
        scaleUpX.duration = 200
        scaleUpY.duration = 200

        val scaleDown = AnimatorSet()
        scaleDown.play(scaleDownX).with(scaleDownY)

        val scaleUp = AnimatorSet()
        scaleUp.play(scaleUpX).with(scaleUpY)
        scaleUp.startDelay = 200

        val scaleAnim = AnimatorSet()
        scaleAnim.playSequentially(scaleDown, scaleUp)
        scaleAnim.start()
    }

    /**
     * The line starts shifted right by half its width at zero horizontal scale; with the default
     * centre pivot its right end stays fixed while it grows leftwards to full width over 500 ms.
     */
    private fun animateLine(line: View) {
        val translationX = ObjectAnimator.ofFloat(line, "translationX", line.width.toFloat() / 2, 0f)
        val scaleX = ObjectAnimator.ofFloat(line, "scaleX", 0f, 1f)

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(translationX, scaleX)
        animatorSet.duration = 500
        animatorSet.start()
    }

    private fun setupOnClickListeners() {
        aktueller_ort_text_view?.setOnClickListener {
            // Tapping the already selected tab skips the refetch but still replays both animations
            // below.
            if (aktueller_ort_underline_view?.visibility == View.INVISIBLE) {
                // Make current location underline visible and animate it
                bregenz_underline_view?.visibility = View.INVISIBLE
                dornbirn_underline_view?.visibility = View.INVISIBLE
                feldkirch_underline_view?.visibility = View.INVISIBLE
                bludenz_underline_view?.visibility = View.INVISIBLE
                aktueller_ort_underline_view?.visibility = View.VISIBLE
                getJson(getURL(UtilsService.ServiceType.EMERGENCIES), EMERGENCIES_TAG)
            }
            setupAnimation(it)
            animateLine(aktueller_ort_underline_view!!)
        }

        // Same pattern as the current-location tab, but the request goes to a fixed township URL
        // instead of a location-based one.
        bregenz_text_view?.setOnClickListener {
            if (bregenz_underline_view?.visibility == View.INVISIBLE) {
                // Make Bregenz underline visible and animate it
                aktueller_ort_underline_view?.visibility = View.INVISIBLE
                dornbirn_underline_view?.visibility = View.INVISIBLE
                feldkirch_underline_view?.visibility = View.INVISIBLE
                bludenz_underline_view?.visibility = View.INVISIBLE
                bregenz_underline_view?.visibility = View.VISIBLE
                getJson("https://api.newsportal.example/1.1/at/portal/service/emergencyservices?township=Bregenz", EMERGENCIES_TAG)
            }
            setupAnimation(it)
            animateLine(bregenz_underline_view!!)
        }

        dornbirn_text_view?.setOnClickListener {
            if (dornbirn_underline_view?.visibility == View.INVISIBLE) {
                // Make Dornbirn underline visible and animate it
                aktueller_ort_underline_view?.visibility = View.INVISIBLE
                bregenz_underline_view?.visibility = View.INVISIBLE
                feldkirch_underline_view?.visibility = View.INVISIBLE
                bludenz_underline_view?.visibility = View.INVISIBLE
                dornbirn_underline_view?.visibility = View.VISIBLE
                getJson("https://api.newsportal.example/1.1/at/portal/service/emergencyservices?township=Dornbirn", EMERGENCIES_TAG)
            }
            setupAnimation(it)
            animateLine(dornbirn_underline_view!!)
        }

        feldkirch_text_view?.setOnClickListener {
            if (feldkirch_underline_view?.visibility == View.INVISIBLE) {
                // Make Feldkirch underline visible and animate it
                aktueller_ort_underline_view?.visibility = View.INVISIBLE
                bregenz_underline_view?.visibility = View.INVISIBLE
                dornbirn_underline_view?.visibility = View.INVISIBLE
                bludenz_underline_view?.visibility = View.INVISIBLE
                feldkirch_underline_view?.visibility = View.VISIBLE
                getJson("https://api.newsportal.example/1.1/at/portal/service/emergencyservices?township=Feldkirch", EMERGENCIES_TAG)

            }
            setupAnimation(it)
            animateLine(feldkirch_underline_view!!)
        }

        bludenz_text_view?.setOnClickListener {
            if (bludenz_underline_view?.visibility == View.INVISIBLE) {
                // Make Bludenz underline visible and animate it
                aktueller_ort_underline_view?.visibility = View.INVISIBLE
                bregenz_underline_view?.visibility = View.INVISIBLE
                dornbirn_underline_view?.visibility = View.INVISIBLE
                feldkirch_underline_view?.visibility = View.INVISIBLE
                bludenz_underline_view?.visibility = View.VISIBLE
                getJson("https://api.newsportal.example/1.1/at/portal/service/emergencyservices?township=Bludenz", EMERGENCIES_TAG)
            }
            setupAnimation(it)
            animateLine(bludenz_underline_view!!)
        }

        // Each row passes its fixed number to dialPhoneNumber.
        ll112?.setOnClickListener { dialPhoneNumber("112") }
        ll122?.setOnClickListener { dialPhoneNumber("122") }
        ll133?.setOnClickListener { dialPhoneNumber("133") }
        ll144?.setOnClickListener { dialPhoneNumber("144") }
    }



    /**
     * Each non-empty list gets a new adapter, which resets the scroll position.
     */
    private suspend fun setupRecyclerView(dataList: List<NotdiensteItem>) {
        // When the list is empty, the adapter is not replaced; the attached one reads the same
        // list and is told that it is empty now.
        if (dataList.isNotEmpty()) {
            // Called from a main-thread coroutine, so this switch only keeps adapter assignment on
            // the main thread if the method is called from elsewhere.
            withContext(Dispatchers.Main) {
                notdienste_recycler_view?.adapter = NotdiensteAdapter(this@NotdiensteActivity, dataList)
            }
        } else {
            notdienste_recycler_view?.adapter?.notifyDataSetChanged()
        }
    }

    override fun navigateTo(url: String?, view_type: String?, view_title: String?, design: Int) {

    }

}
