/*
 * Loads wedding entries from a JSON endpoint and lists them in a RecyclerView. onCreate applies
 * system-bar padding, installs a custom action bar, binds the views, then requests the JSON with
 * HOCHZEITEN_TAG. jsonReceived checks that tag, then on the main thread clears the shared
 * hochzeitenDataList, fills it in loadWeddingsDataJson on the IO dispatcher, attaches an adapter
 * over that same list and hides the loader. The order matters: the adapter is only attached after
 * parsing finishes, and the loader stays visible until then.
 */
package android.russmedia.com.newsportalapps_v3.activities

import android.os.Bundle
import android.russmedia.com.newsportalapps_v3.R
import android.russmedia.com.newsportalapps_v3.adapters.HochzeitenAdapter
import android.russmedia.com.newsportalapps_v3.dataobjects.HochzeitenItem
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

class HochzeitenActivity : RMActivity() {

    private var hochzeiten_recycler_view: RecyclerView? = null
    private var loader_ll: LinearLayout? = null

    /**
     * Request tag that lets jsonReceived tell this response apart; a response with any other tag
     * is only logged.
     */
    private val HOCHZEITEN_TAG = 4002

    /**
     * Single list reused across responses and handed to the adapter by reference, so it is cleared
     * before each refill.
     */
    private val hochzeitenDataList = mutableListOf<HochzeitenItem>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hochzeiten)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.main)) {
                v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets }
        // An empty title with design 0 picks the default back layout and shows a visible but empty
        // title text.
        set_actionbar("" , 0)

        initUI()

        getJson("https://api-dev.portal.example/1.2/at/volat/filteredcategory/?cat=meinegemeinde&title=Hochzeiten&args=%7B%22post_type%22%3A%22nnp_weddings%22%7D", HOCHZEITEN_TAG)


    }

    override fun set_actionbar(title: String?, design: Int) {
        val ab = supportActionBar ?: return

        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)

        // For example design 1 inflates action_bar_back_1; any value other than 1 or 2 falls back
        // to action_bar_back.
        val layout = when (design) {
            2 -> R.layout.action_bar_back_2
            1 -> R.layout.action_bar_back_1
            else -> R.layout.action_bar_back
        }

        val v = LayoutInflater.from(this).inflate(layout, null)

        // Only layouts other than design 2 get the configured base color as background.
        if (design != 2) {
            v.setBackgroundColor(appConfig.baseColor)
        }

        v.findViewById<ImageButton?>(R.id.navbar_back)
            ?.setOnClickListener { onNavBarBackClick(it) }

        // Without the back text view the custom action bar is not applied at all
        val textView = run {
            val fallback = v.findViewById<TextView?>(R.id.navbar_back_text) ?: return
            // With redesigned titles the text goes to the activity's app_title view when it
            // exists, otherwise to the action bar's own back text.
            if (appConfig.cfg().redesign_titles()) {
                findViewById<TextView?>(R.id.app_title) ?: fallback
            } else fallback
        }


        if (title != null) {
            textView.text = title
            textView.visibility = View.VISIBLE
        } else {
            textView.visibility = View.GONE
        }

        // INVISIBLE hides the wrapper but keeps its space in the layout, unlike GONE.
        v.findViewById<ViewGroup>(R.id.ee_wrapper_nav_back).visibility = View.INVISIBLE

        ab.customView = v
        Utils.removeActionbarMargin(v)
    }

    override fun jsonReceived(response: JSONObject?, tag: Int, online: Boolean) {
        if (tag == HOCHZEITEN_TAG) {
            if (response != null) {
                CoroutineScope(Dispatchers.Main).launch {

                    // Clearing first keeps a repeated response from appending duplicate entries.
                    hochzeitenDataList.clear()

                    loadWeddingsDataJson(response, hochzeitenDataList)

                    setupRecyclerView(hochzeitenDataList)

                    // Only reached for a non-null response with the matching tag; a null response
                    // leaves the loader showing.
                    loader_ll?.visibility = View.GONE
                }
            }

        } else {
            Log.e("Tag error", response.toString())
        }
    }


    private suspend fun loadWeddingsDataJson(json: JSONObject?, dataList: MutableList<HochzeitenItem>) = withContext(Dispatchers.IO) {

        // A null json gives a null array, so nothing is added and the list stays empty.
        val optionsJSONArray: JSONArray? = json?.let { JsonParser.getJSONArray(it, "elements") }
        if (optionsJSONArray != null) {
            for (i in 0 until optionsJSONArray.length()) {
                val weddingElement: JSONObject =
                    JsonParser.getJSONObject(optionsJSONArray, i)
                val type: String = JsonParser.getString(weddingElement, "type")
                // Only categoryItem elements are kept; for types categoryItem, ad, categoryItem
                // the list gets two items, in array order.
                if (type == "categoryItem") {

                    addWeddingsElementToDataList(weddingElement, dataList)

                }
            }
        }
    }

    fun addWeddingsElementToDataList(weddingElement: JSONObject, dataList: MutableList<HochzeitenItem>) {
        val url = JsonParser.getString(weddingElement, "url")
        val title = JsonParser.getString(weddingElement, "title")

        dataList.add(HochzeitenItem(url, title))
    }


    private fun initUI() {
        hochzeiten_recycler_view = findViewById(R.id.hochzeiten_recycler_view)
        // The layout manager is set up front so an adapter can be attached as soon as data
        // arrives.
        hochzeiten_recycler_view?.layoutManager = LinearLayoutManager(this)

        loader_ll = findViewById(R.id.loader_ll)
    }

    private fun setupRecyclerView(dataList: List<HochzeitenItem>) {

        // With no parsed items no adapter is set, so an empty response shows an empty screen once
        // the loader hides.
        if (hochzeitenDataList!=null && hochzeitenDataList.isNotEmpty()) {
            val hochzeitenAdapter = HochzeitenAdapter(this@HochzeitenActivity, dataList)
            hochzeiten_recycler_view?.adapter = hochzeitenAdapter
        }

    }


    override fun navigateTo(url: String?, view_type: String?, view_title: String?, design: Int) {

    }


    override fun apiResponseReceived(obj: String?, tag: Int) {}

    /**
     * Returns the text "null", not a null reference.
     */
    override fun getTag(): String? {
        return "null"
    }

}
