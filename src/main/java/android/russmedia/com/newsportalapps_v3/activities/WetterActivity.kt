/*
 * Shows the weather page by putting a WeatherFragment into wetter_container under a "Wetter"
 * action bar, with the root view padded by the system bar insets as on the other screens.
 */
package android.russmedia.com.newsportalapps_v3.activities

import android.os.Bundle
import android.russmedia.com.newsportalapps_v3.R
import android.russmedia.com.newsportalapps_v3.fragments.WeatherFragment

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Screen holding the weather page (forecast, radar, sailing) outside the shell's pager.
 */
class WetterActivity : RMActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wetter)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        set_actionbar("Wetter", 0)

        // Only on first creation: after a recreation the fragment manager restores the fragment
        // itself, and replacing it again would throw away the restored one and its state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.wetter_container, WeatherFragment.newInstance(0, null, null, false))
                .commit()
        }
    }

    override fun apiResponseReceived(obj: String?, tag: Int) {

    }

    override fun getTag(): String {
        return "Wetter"
    }

    override fun navigateTo(url: String?, view_type: String?, view_title: String?, design: Int) {

    }

}
