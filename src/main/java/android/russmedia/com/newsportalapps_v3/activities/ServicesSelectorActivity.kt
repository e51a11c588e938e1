/*
 * Shows a two-column grid of service tiles built from a JSON page that is requested at startup.
 * onCreate applies the system-bar insets, installs the custom action bar, prepares the grid and
 * loader, and then calls getJson with SERVICES_SELECTOR_TAG. When jsonReceived gets that tag with
 * a response, a main-thread coroutine walks the nested "elements" arrays and appends a GridItem to
 * recyclerDataList for each recognised tile. It then attaches a GridAdapter over that same list
 * and hides the loader. onResume clears the adapter's clicked positions each time the screen
 * returns.
 */
package android.russmedia.com.newsportalapps_v3.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.russmedia.com.newsportalapps_v3.R
import android.russmedia.com.newsportalapps_v3.adapters.GridAdapter
import android.russmedia.com.newsportalapps_v3.dataobjects.GridItem
import android.russmedia.com.newsportalapps_v3.helper.GridSpacingItemDecoration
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class ServicesSelectorActivity : RMActivity() {

    private var service_tiles_recycler_view: RecyclerView? = null
    private var adapter: GridAdapter? = null
    private var loader: LinearLayout? = null

    /**
     * Declared as List but created as an ArrayList, so the MutableList casts in
     * addServiceToDataList can append to it. The adapter is later built over this same list
     * object.
     */
    private var recyclerDataList: List<GridItem> = ArrayList()
    /**
     * Passed to getJson and compared in jsonReceived, so only this request's response fills the
     * grid.
     */
    private  val SERVICES_SELECTOR_TAG = 4003

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_services_selector)
        // Pads the root view by the system-bar insets so the content does not sit under the status
        // or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // Design 0 falls to the else branch (action_bar_back). The empty, non-null title leaves
        // the title view visible but blank.
        set_actionbar("",0)

        initUI()

        fetchDataFromApiNew()

    }

    private fun fetchDataFromApiNew() {
        getJson("https://api-dev.example/1.2/at/portal/listview/srvcpage/", SERVICES_SELECTOR_TAG)
    }

    override fun set_actionbar(title: String?, design: Int) {
        val actionBar = this.supportActionBar
        if (actionBar == null) {
            return
        }
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)

        var mNavBackLayout: View? = null

        // Design 1 uses action_bar_back_1 and design 2 uses action_bar_back_2. Any other value
        // uses action_bar_back.
        mNavBackLayout = when (design) {
            1 -> {
                LayoutInflater.from(this).inflate(R.layout.action_bar_back_1, null)
            }
            2 -> {
                LayoutInflater.from(this).inflate(R.layout.action_bar_back_2, null)
            }
            else -> {
                LayoutInflater.from(this).inflate(R.layout.action_bar_back, null)
            }
        }

        // Design 2 keeps its layout's own background. Every other design is tinted with the
        // configured base color.
        if(design != 2){
            mNavBackLayout.setBackgroundColor(getAppConfig().baseColor)
        }

        val navBackButton = mNavBackLayout.findViewById<ImageButton>(R.id.navbar_back)
        if (navBackButton != null) {
            navBackButton.setOnClickListener { view: View -> this.onNavBarBackClick(view) }
        }

        var navBackTitle = mNavBackLayout.findViewById<TextView>(R.id.navbar_back_text)
        if (navBackTitle != null) {
            // With redesign_titles on, the title is written to the activity's app_title view if
            // one exists, instead of the bar's own text view.
            if (getAppConfig().cfg().redesign_titles()) {
                val appTitle = findViewById<TextView>(R.id.app_title)
                if (appTitle != null) {
                    navBackTitle = appTitle
                }
            }

            // A null title hides the title view, while an empty string shows it with no text.
            if (title != null) {
                navBackTitle.text = title
                navBackTitle.visibility = View.VISIBLE
            } else {
                navBackTitle.visibility = View.GONE
            }
            val loginLayout =
                mNavBackLayout.findViewById<ViewGroup>(R.id.ee_wrapper_nav_back)
            loginLayout.visibility = View.INVISIBLE
            // The custom view is installed only inside the navBackTitle branch. A layout without
            // navbar_back_text therefore leaves the action bar without it.
            actionBar.customView = mNavBackLayout
            Utils.removeActionbarMargin(mNavBackLayout)
        }
    }

    override fun jsonReceived(response: JSONObject?, tag: Int, online: Boolean) {

        // A null response for this tag does nothing, so the loader stays visible. Responses with
        // any other tag are only logged.
        if (tag == SERVICES_SELECTOR_TAG) {
            if (response != null) {
                // The list is filled first, then the adapter is attached, and only then is the
                // loader hidden.
                CoroutineScope(Dispatchers.Main).launch {

                    loadServicesDataJson(response, recyclerDataList)

                    setupRecyclerView(recyclerDataList)

                    loader?.visibility = View.INVISIBLE

                }
            }

        }
        else {
            Log.e("Tag error", response.toString())
        }
    }

    /**
     * Appends into dataList, which is recyclerDataList here. Only top-level blocks of type "tiles"
     * are scanned, and only their children of type "tile" are added. For example,
     * {"elements":[{"type":"tiles","elements":[{"type":"tile"},{"type":"ad"}]}]} results in one
     * addServiceToDataList call.
     */
    private suspend fun loadServicesDataJson(response: JSONObject, dataList: List<GridItem>) {

        withContext(Dispatchers.Main) {

            val jsonArray = JsonParser.getJSONArray(response, "elements")
            if (jsonArray != null) {
                val jsonLen = jsonArray.length()
                (0..<jsonLen).forEach { i ->
                    val jsonObject = JsonParser.getJSONObject(jsonArray, i)
                    val type = JsonParser.getString(jsonObject, "type")
                    // The nested array is read for every block but used only when the type is
                    // "tiles".
                    val elements = JsonParser.getJSONArray(jsonObject, "elements")

                    if(type == "tiles"){
                        val elementsLen = elements.length()
                        (0..<elementsLen).forEach { i ->

                            val tile = JsonParser.getJSONObject(elements, i)
                            val tileType = JsonParser.getString(tile, "type")

                            if(tileType == "tile"){
                                addServiceToDataList(tile, dataList)

                            }
                        }

                    }

                }
            }
        }
    }

    /**
     * The exact config title picks the activity that the tile opens. A title not listed here adds
     * nothing, and a repeated title adds a second tile. Tiles keep the order they have in the
     * JSON, and image and favIcon are passed through unchanged.
     */
    fun addServiceToDataList(tile: JSONObject, dataList: List<GridItem>) {

        val config = JsonParser.getJSONObject(tile, "config")

        val image = JsonParser.getString(config, "image")
        val iconImage = JsonParser.getString(config, "favIcon")

        val title = JsonParser.getString(config, "title")
        when (title) {
            "Todesanzeigen" -> (dataList as MutableList).add(
                GridItem(
                    image,
                    iconImage,
                    title,
                    TodesMeldungenActivity::class.java
                )
            )
            "Wetter" -> (dataList as MutableList).add(
                GridItem(
                    image,
                    iconImage,
                    title,
                    WetterActivity::class.java
                )
            )
            "Verkehrsmeldungen" -> (dataList as MutableList).add(
                GridItem(
                    image,
                    iconImage,
                    title,
                    VerkehrsMeldungenActivity::class.java
                )
            )
            "Spritpreise" -> (dataList as MutableList).add(
                GridItem(
                    image,
                    iconImage,
                    title,
                    SpritpreiseActivity::class.java
                )
            )
            "Girls" -> (dataList as MutableList).add(
                GridItem(
                    image,
                    iconImage,
                    title,
                    GirlDesTagesActivity::class.java
                )
            )
            "Notdienste" -> (dataList as MutableList).add(
                GridItem(
                    image,
                    iconImage,
                    title,
                    NotdiensteActivity::class.java
                )
            )
            "Geburten" -> (dataList as MutableList).add(
                GridItem(
                    image,
                    iconImage,
                    title,
                    BabyDesTagesActivity::class.java
                )
            )
            "Hochzeiten" -> (dataList as MutableList).add(
                GridItem(
                    image,
                    iconImage,
                    title,
                    HochzeitenActivity::class.java
                )
            )

            "Rätsel & Spiele" -> (dataList as MutableList).add(
                GridItem(
                    image,
                    iconImage,
                    title,
                    RatselSpieleActivity::class.java
                )
            )

        }

    }




    @SuppressLint("WrongViewCast")
    fun initUI(){
        service_tiles_recycler_view = findViewById(R.id.service_tiles_recycler_view)
        // Both the layout manager and the spacing decoration are given 2 columns.
        service_tiles_recycler_view?.layoutManager = GridLayoutManager(this,2)  //coloumn 2
        service_tiles_recycler_view?.addItemDecoration(GridSpacingItemDecoration(2, 30, true))
        // The loader stays visible until jsonReceived hides it after the grid is attached.
        loader = findViewById(R.id.loader_ll)

    }

    private suspend fun setupRecyclerView(apiDatalist: List<GridItem>) {

        // updating the UI need to be done on the main thread so setting dispatcher to Dispatchers.Main
        withContext(Dispatchers.Main) {

        // The adapter wraps the recyclerDataList field rather than the apiDatalist parameter. The
        // only caller passes that same list.
        adapter = GridAdapter(this@ServicesSelectorActivity, recyclerDataList)
        service_tiles_recycler_view?.adapter = adapter

        }
    }

    override fun onResume() {
        super.onResume()
        // Clears the clicked tiles whenever the screen is shown again. Before the JSON has loaded,
        // adapter is null and nothing happens.
        adapter?.clearClickedPositions() // reset the clicked tiles when returning to this screen
    }


    override fun getTag(): String {
        // Returns the literal text "null", not a null reference.
        return "null"
    }

    /**
     * Intentionally empty, so navigation requests reaching this screen do nothing.
     */
    override fun navigateTo(url: String?, view_type: String?, view_title: String?, design: Int) {

    }

    /**
     * Empty, so string API responses are ignored here. The grid is filled only through
     * jsonReceived.
     */
    override fun apiResponseReceived(obj: String?, tag: Int) {

    }

}
