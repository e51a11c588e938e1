/*
 * Shows a consent screen that keeps the user here until they accept cookies or are found to be a
 * subscriber. onCreate shows a loading dialog, creates the headless consent SDK, wires the
 * banner's buttons and links, starts the SDK, and starts a 3-second poll of the stored user data.
 * When the SDK start succeeds, its data is cached in preferences and the dialog closes. SDK UI
 * events start a 100 ms loop that walks every fragment's view tree and hides its buttons. Both
 * loops run on main-thread handlers, which the accept button, subscriber detection and onDestroy
 * clear.
 */
package android.russmedia.com.newsportalapps_v3.activities

import SharedStorage.SharedStorageManager

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.russmedia.com.newsportalapps_v3.R
import android.russmedia.com.newsportalapps_v3.dataobjects.User
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject
import android.russmedia.com.newsportalapps_v3.helper.GifImageView
import android.russmedia.com.newsportalapps_v3.helper.ProgressHelper
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.Pair
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.example.branding.TextViewFormatter
import com.onetrust.otpublishers.headless.Public.DataModel.OTConfiguration
import com.onetrust.otpublishers.headless.Public.DataModel.OTProfileSyncParams
import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams
import com.onetrust.otpublishers.headless.Public.OTCallback
import com.onetrust.otpublishers.headless.Public.OTEventListener
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason
import com.onetrust.otpublishers.headless.Public.Response.OTResponse

import org.json.JSONException

@Suppress("DEPRECATION")
class OneTrustMainActivity : AppCompatActivity() {

    lateinit var otPublishersHeadlessSDK: OTPublishersHeadlessSDK
    /**
     * Replaces the SDK instance that every click handler and callback below reads; the !! makes a
     * null argument throw instead of leaving the field unset.
     */
    fun setOtPublishersHead(otPublishersHeadlessSDK: OTPublishersHeadlessSDK?){
        this.otPublishersHeadlessSDK=otPublishersHeadlessSDK!!
    }
    /**
     * Built by initOTEvent and must be assigned before onCreate registers it, or the lateinit read
     * throws.
     */
    lateinit var otEventListener: OTEventListener
    //Banner View
    lateinit var btnAcceptCookies: Button
    var cookiesSettings: TextView? =null
    var closeBanner:ImageView? =null
    var bannerLayout: RelativeLayout? =null
    private var expandButton:TextView? =null
    private var aboutLink:String? = null
    var alertNoticeText: Void? =null
    var expandableContentRecyclerView: RecyclerView?=null
    var bannerLogo: Void? =null
    var bannerTitle: TextView? =null
    lateinit var btnRejectAll: Button
    var showVendorsList: TextView? =null
    lateinit var cookieSettingButton: TextView
    lateinit var cookiePolicyLink: TextView
    var context: Context? =null
    /**
     * Opened in onCreate; otFetchDataSuccess dereferences it with !!, so that callback relies on
     * onCreate having run first.
     */
    private var pref: SharedPreferences? =null
    /**
     * handler drives the button-hiding loop every repeatPeriod, and handler1 drives the subscriber
     * poll every 3000 ms. Both use the main looper, so their runnables run on the UI thread and
     * may touch views.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val handler1 = Handler(Looper.getMainLooper())
    /**
     * Delay in milliseconds between passes of removeExtraElements, so about ten passes a second.
     */
    private val repeatPeriod: Long = 100
    lateinit var spinnerBackground: ConstraintLayout
    //Pur abo User
    var uo: UserObject? = null

    /**
     * Shown in onCreate and dismissed by whichever SDK start callback arrives, but only if it is
     * still visible.
     */
    lateinit var loader2: ProgressHelper
    lateinit var progress: GifImageView
    lateinit var sharedStorage: SharedStorageManager

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_one_trust_main)
        // The result is set before anything else, so every path that later calls finish returns
        // RESULT_OK to the caller.
        setResult(Activity.RESULT_OK, Intent())
        loader2 = ProgressHelper()
        loader2.showDialog(this, "Loading")
        otPublishersHeadlessSDK = OTPublishersHeadlessSDK(this)
        pref = getSharedPreferences("OTH APPData", Activity.MODE_PRIVATE)
        sharedStorage = SharedStorageManager(this)
        populateBannerWithOTData()
        callOTTApi()
        checkPurAbo()
        // Must run before the next line, which registers the listener this call creates.
        initOTEvent()
        otPublishersHeadlessSDK.addEventListener(otEventListener)
    }
    /**
     * Most callbacks only log or call removeExtraElements, so each preference-center or
     * vendor-list interaction starts another hiding loop. Accept-all and reject-all from the
     * preference center do nothing here.
     */
    private fun initOTEvent() {
        otEventListener = object : OTEventListener() {
            // event called when onShowBanner with UIType method is called
            override fun onShowBanner(otUIDisplayReason: OTUIDisplayReason) {
                Log.i("MainTAGOTP", "onShowBanner called.")
                Log.i("MainTAGOTP", "Log banner shown reason : " + otUIDisplayReason.logReason())
            }

            // event called when onHideBanner method is called
            override fun onHideBanner() {
                Log.i("MainTAGOTP", "onHideBanner called.")
            }

            // event called when on banner AllowAll button is clicked
            override fun onBannerClickedAcceptAll() {
                Log.i("MainTAGOTP", "onBannerClickedAcceptAll called.")
            }

            // event called when on banner RejectAll button is clicked
            override fun onBannerClickedRejectAll() {
                Log.i("MainTAGOTP", "onBannerClickedRejectAll called.")
            }

            // event called when onShowPreferenceCenter method is called with UIType
            @SuppressLint("RestrictedApi")
            override fun onShowPreferenceCenter(otUIDisplayReason: OTUIDisplayReason) {
                removeExtraElements()
            }

            // event called when onHidePreferenceCenter method is called
            @SuppressLint("RestrictedApi")
            override fun onHidePreferenceCenter() {
                removeExtraElements()
            }

            // event called when onPreferenceCenterAcceptAll method is called
            override fun onPreferenceCenterAcceptAll() {}

            // event called when onPreferenceCenterRejectAll method is called
            override fun onPreferenceCenterRejectAll() {}

            // event called when onPreferenceCenterConfirmChoices method is called
            override fun onPreferenceCenterConfirmChoices() {
                removeExtraElements()
            }

            // event called when onShowVendorList method is called
            @SuppressLint("RestrictedApi")
            override fun onShowVendorList() {
                removeExtraElements()
            }

            // event called when onHideVendorList method is called
            @SuppressLint("RestrictedApi")
            override fun onHideVendorList() {
                removeExtraElements()
            }

            // event called when vendor is selected
            override fun onVendorListVendorConsentChanged(
                vendorId: String,
                consentValue: Int
            ) {
                removeExtraElements()
            }

            // event called when vendorleg is selected
            @SuppressLint("RestrictedApi")
            override fun onVendorListVendorLegitimateInterestChanged(
                vendorId: String,
                intIabCategory: Int
            ) {
                removeExtraElements()
            }

            // event called when vendor confirm choices button is clicked
            @SuppressLint("RestrictedApi")
            override fun onVendorConfirmChoices() {
                removeExtraElements()
            }

            // event called when purpose is changed on PC UI
            @SuppressLint("RestrictedApi")
            override fun onPreferenceCenterPurposeConsentChanged(
                categoryId: String,
                consentValue: Int
            ) {
                removeExtraElements()
            }

            // event called when purpose leg is changed on PC UI
            override fun onPreferenceCenterPurposeLegitimateInterestChanged(
                categoryId: String,
                legIntValue: Int
            ) {
                removeExtraElements()
            }

            // event called when all OTSDK views are dismissed
            @SuppressLint("RestrictedApi")
            override fun allSDKViewsDismissed(UIType: String) {
                removeExtraElements()
            }
        }
    }

    /**
     * Must run after setContentView, since every findViewById here reads the inflated layout. It
     * only attaches handlers and does not read SDK data.
     */
    private fun populateBannerWithOTData() {
        btnAcceptCookies=findViewById(R.id.btn_accept_cookies)
        cookiesSettings = findViewById(R.id.cookies_setting)
        val btnSubscribe = findViewById<Button>(R.id.btn_go_to_webview_subscribe)
        val twAlreadyHasSubscription = findViewById<TextView>(R.id.tv_go_to_webview_subscribe)
        val tvImprintLink = findViewById<TextView>(R.id.bottom_tv_one_link)
        val tvContactMailLink = findViewById<TextView>(R.id.bottom_tv_two_link)
        val tvPrivacyPolicyLink = findViewById<TextView>(R.id.bottom_tv_three_link)
        val background2Layout:ConstraintLayout = findViewById(R.id.background2)
        showVendorsList = findViewById(R.id.show_vendors_list)
        bannerLayout = findViewById(R.id.banner_layout)
        closeBanner = findViewById(R.id.close_banner)
        btnRejectAll=findViewById(R.id.btn_reject_cookies)
        bannerTitle = findViewById(R.id.banner_title)
        cookieSettingButton = findViewById(R.id.privacy_and_date_under_textview)
        cookiePolicyLink = findViewById(R.id.cookie_policy)
        val textViewFormatter = TextViewFormatter()
        // Turns two phrases of the existing text into links. The first opens the SDK preference
        // center with a default configuration and starts the hiding loop. The second opens the
        // privacy page.
        cookieSettingButton.makeLinks(
            Pair("Privacy Center", View.OnClickListener {
                otPublishersHeadlessSDK.showPreferenceCenterUI(
                    this,
                    getOTConfiguration(
                        this,
                        background2Layout
                    )!!
                )
                removeExtraElements()
            }),
            Pair("Datenschutzerklärung", View.OnClickListener {
                openLinkInChromeOrDefaultBrowser(this, "https://www.newsportal.example/datenschutzerklaerung")
            }),
        )
        // The phrase must occur in the view's text, because makeLinks spans the range found by
        // indexOf.
        twAlreadyHasSubscription.makeLinks(
            Pair("Hier anmelden.", View.OnClickListener{ startActivity(Intent(this, ActivityLogin::class.java)) }),
        )
        btnSubscribe.setOnClickListener {
            openLinkInChromeOrDefaultBrowser(this, "https://www.newsportal.example/pur-abo")
        }
        tvImprintLink.setOnClickListener {
            openLinkInChromeOrDefaultBrowser( this, "https://www.newsportal.example/features/impressum")
        }
        // Builds a SENDTO intent with a mailto URI so only mail apps match; the recipient and
        // subject go in as extras.
        tvContactMailLink.setOnClickListener {
            val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:")
                putExtra(Intent.EXTRA_EMAIL, arrayOf("kontakt@newsportal.example"))
                putExtra(Intent.EXTRA_SUBJECT, "Kontakt")
            }
            startActivity(emailIntent)
        }
        tvPrivacyPolicyLink.setOnClickListener {
            openLinkInChromeOrDefaultBrowser(this, "https://www.newsportal.example/datenschutzerklaerung")
        }

        // Saves consent with an interaction label, stops both loops so no runnable fires after
        // finish, and stores the SDK's consent script under "OTPJS" for later web views.
        btnAcceptCookies.setOnClickListener {
            otPublishersHeadlessSDK.saveConsent("Banner - Allow All")
            handler.removeCallbacksAndMessages(null)
            handler1.removeCallbacksAndMessages(null)
            // The script is written only when the SDK returns one; otherwise nothing is stored.
            if (otPublishersHeadlessSDK.getOTConsentJSForWebView() != null) {
                sharedStorage.put("OTPJS", otPublishersHeadlessSDK.getOTConsentJSForWebView().toString())
            }
            finish()
        }
    }

    /**
     * For each (phrase, listener) pair, the first occurrence of the phrase gets a click span and a
     * colour span over the same range. For example, in "Zum Privacy Center" the phrase "Privacy
     * Center" starts at index 4, so both spans cover 4 to 18. A repeated phrase only links its
     * first occurrence.
     */
    fun TextView.makeLinks(vararg links: Pair<String, View.OnClickListener>) {
        val spannableString = SpannableString(this.text)
        for (link in links) {
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(view: View) {
                    link.second.onClick(view)
                }
            }

            val startIndexOfLink = this.text.toString().indexOf(link.first)
            spannableString.setSpan(
                clickableSpan, startIndexOfLink, startIndexOfLink + link.first.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#46C2CC")),startIndexOfLink, startIndexOfLink + link.first.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
        // ClickableSpan only receives taps when the view uses LinkMovementMethod.
        this.movementMethod = LinkMovementMethod.getInstance()
        // BufferType.SPANNABLE keeps the spans on the text the view stores.
        this.setText(spannableString, TextView.BufferType.SPANNABLE)
    }

    /**
     * Builds SDK params with default profile-sync params and profile creation enabled (passed as
     * the string "true"). It passes them through setAutomationConfigurations and starts the SDK
     * for language "de". The result is routed to the success or failure handler.
     */
    @Throws(JSONException::class)
    private fun callOTTApi() {
        val otSdkParams =
            setAutomationConfigurations(
                OTSdkParams.SdkParamsBuilder.newInstance().setProfileSyncParams(
                    OTProfileSyncParams.OTProfileSyncParamsBuilder.newInstance().build()
                ).shouldCreateProfile("true")
            )!!.build()
        // The first three arguments must match the values otFetchDataSuccess caches, since both
        // places repeat them as literals.
        otPublishersHeadlessSDK.startSDK("cdn.cookielaw.org","YOUR_ONETRUST_DOMAIN_ID","de",otSdkParams, object :OTCallback{
            override fun onSuccess(result: OTResponse) {
                otFetchDataSuccess(result)
            }

            override fun onFailure(response: OTResponse) {
                onOTDataFetchFailure(response)
            }

        })
    }

    /**
     * Caches the start parameters together with the downloaded response JSON. apply writes them
     * asynchronously, then the loading dialog closes.
     */
    private fun otFetchDataSuccess(result: OTResponse) {
        Log.i("OTMAStart", "startSDK status = " + result.responseCode)
        val json = result.responseData
        pref!!.edit()
            .putString("DOMAIN_URL", "cdn.cookielaw.org")
            .putString("DOMAIN_ID", "YOUR_ONETRUST_DOMAIN_ID")
            .putString("LANGUAGE", "de")
            .putString("APPLICATION_DATA", json)
            .apply()
        if (loader2.isDialogVisible){
            loader2.dismissDialog() }
    }

    /**
     * On failure the dialog closes and the error is logged; the banner stays usable, but nothing
     * is cached.
     */
    private fun onOTDataFetchFailure(response: OTResponse) {
        if (loader2.isDialogVisible){
            loader2.dismissDialog() }
        Log.d("OTERROR", response.toString())
    }

    /**
     * Both fields are reassigned on every call to removeExtraElements or checkPurAbo.
     */
    private lateinit var runnable: Runnable
    private lateinit var runnable1: Runnable
    // Repeatedly hides the buttons inside the OneTrust SDK fragments
    @SuppressLint("RestrictedApi")
    fun removeExtraElements() {
        val activity: FragmentActivity? = this
        runnable = Runnable {
            // activity is this activity, so the let blocks always run; fragments without a created
            // view are skipped by view?.let.
            activity?.supportFragmentManager?.let { fragmentManager ->
                val allFragments = getAllFragments(fragmentManager)
                allFragments.forEach { currentFragment ->
                    currentFragment?.view?.let { rootView ->
                        removeSwitchElements(rootView)
                    }
                }
            }
        activity?.let {
            handler.postDelayed(runnable, repeatPeriod)}
        }
        handler.postDelayed(runnable, repeatPeriod)
    }
    // Polls the user data and closes the screen once a pur abo user is found
    @SuppressLint("RestrictedApi")
    fun checkPurAbo() {
        runnable1=Runnable {
            val data3: UserObject? = User.getUserData(this@OneTrustMainActivity)

            if (data3 != null) {
                uo = data3
            }
            if (uo != null) {
                if (uo!!.user_pur) {
                    aboUserFound()
                }
            }
            handler1.postDelayed(runnable1,3000)
        }
        handler1.postDelayed(runnable1, 3000)
    }
    /**
     * Clears both handlers so neither loop keeps firing, then closes the screen with the RESULT_OK
     * set in onCreate.
     */
    fun aboUserFound() {
        handler.removeCallbacksAndMessages(null)
        handler1.removeCallbacksAndMessages(null)
        finish()
    }

    override fun onDestroy() {
        // Both polling loops are stopped, so they do not keep running on a destroyed activity.
        handler.removeCallbacksAndMessages(null)
        handler1.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
    /**
     * Depth-first pre-order walk over a manager and its child managers. A fragment A with children
     * B and C, where B holds D, gives the list [A, B, D, C].
     */
    private fun getAllFragments(fragmentManager: FragmentManager): List<Fragment> {
        val allFragments = mutableListOf<Fragment>()
        val childFragments = fragmentManager.fragments
        for (childFragment in childFragments) {
            allFragments.add(childFragment)
            val childFragmentManager = childFragment.childFragmentManager
            val nestedFragments = getAllFragments(childFragmentManager)
            allFragments.addAll(nestedFragments)
        }
        return allFragments
    }
    /**
     * Recursively hides every Button, including subclasses matched by the safe cast, in the view
     * tree. A Button's own children are not visited. Other view groups are descended into, and
     * leaf views are only logged.
     */
    private fun removeSwitchElements(rootView: View) {
        if (rootView is ViewGroup) {
            for (i in 0 until rootView.childCount) {
                val childView = rootView.getChildAt(i)
                val childView1 = childView as? Button
                if (childView1 != null) {
                    // INVISIBLE, not GONE, so the button keeps its layout space.
                    childView1.visibility = View.INVISIBLE
                } else {
                    if (childView is ViewGroup) {
                        Log.d("rootViewList2",childView.layerType.toString())
                        removeSwitchElements(childView)
                    }else{
                        Log.d("rootViewList22",childView.layerType.toString())}
                }
            }
        }
    }
    /**
     * If the package in chromePackage is installed, the intent is pinned to it. Otherwise any app
     * that handles the URL may open it. NEW_TASK starts the viewer in its own task.
     */
    fun openLinkInChromeOrDefaultBrowser(context: Context, url: String) {
        val chromePackage = "com.android.chrome"
        if (isAppInstalled(context, chromePackage)) {
            // If Chrome is installed, open the link in Chrome
            val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                setPackage(chromePackage)
            }
            startActivity(viewIntent)
        } else {
            // If Chrome is not installed, open the link in the default browser
            val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(viewIntent)
        }
    }

    // Helper function to check if an app is installed
    private fun isAppInstalled(context: Context, packageName: String): Boolean {
        try {
            context.packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
    }
    /**
     * Consuming the back key means the screen can only be left by accepting, by subscriber
     * detection, or through the login and link targets it opens.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            // Disable the device back press key button function
            KeyEvent.KEYCODE_BACK -> true
            else -> super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Returns a configuration built from the builder's defaults; the arguments do not change the
     * result.
     */
    fun getOTConfiguration(context: Context, otThemeId: View?): OTConfiguration? {
        return OTConfiguration.OTConfigurationBuilder
            .newInstance()
            .build()
    }
    /**
     * Automation configurations
     */
    @Throws(JSONException::class)
    private fun setAutomationConfigurations(sdkParamsBuilder: OTSdkParams.SdkParamsBuilder): OTSdkParams.SdkParamsBuilder? {
        return sdkParamsBuilder
    }
}
