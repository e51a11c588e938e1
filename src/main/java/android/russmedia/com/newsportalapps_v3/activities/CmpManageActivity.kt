/*
 * Shows a consent-management screen: it starts a looping loading GIF, hides the action bar when
 * one exists, and passes the container id and FrameLayout to CMPUtil.initialInit, which receives
 * this activity both as constructor argument and caller.
 */
package android.russmedia.com.newsportalapps_v3.activities

import android.os.Bundle
import android.russmedia.com.newsportalapps_v3.R
import android.russmedia.com.newsportalapps_v3.helper.GifImageView
import android.russmedia.com.newsportalapps_v3.misc.CMPUtil
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity

class CmpManageActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cmp_manage)

        val loaderView: GifImageView = findViewById(R.id.cmpLoadingSpinner)
        loaderView.setGifImageResource(R.drawable.loading_spinner)

        val frameContainer = findViewById<FrameLayout>(R.id.cmpContainer)

        val cmpUtil = CMPUtil(this)

        // The action bar is null when the theme provides none, so checking first keeps the !! from
        // throwing.
        if (supportActionBar != null) {
            supportActionBar!!.hide()
        }

        cmpUtil.initialInit(this, R.id.cmpContainer, frameContainer)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Intentionally does not call super.
    }

}
