/*
 * Builds the onboarding pager in onCreate and chooses its slides from stored flags: first-open
 * slides, else a critical update slide, else an optional update slide, else it finishes at once.
 * Slide fragments use myViewPager2 to turn pages, and the GPS slide stores first_open false and
 * finishes the activity.
 */
package com.tormeto.onboarding

import SharedStorage.SharedStorageManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Window
import android.widget.Adapter
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2

class ActivityWelcomeSlider : AppCompatActivity() {

    var myViewPager2: ViewPager2? = null
    /**
     * Typed as the widget Adapter interface, so every use casts it back to
     * SliderFragmentStateAdapter.
     */
    var myAdapter: Adapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()
        setContentView(R.layout.activity_welcome_slider)

        myViewPager2 = findViewById(R.id.sliderViewPager)
        myAdapter = SliderFragmentStateAdapter(
            this.supportFragmentManager,
            this.lifecycle,
        )
        // Set before the slides are chosen, so callers get RESULT_OK even when the last branch
        // finishes immediately.
        setResult(RESULT_OK, Intent())

        // Define StartUp Logic

        //* First open after install *//

        val shared: SharedStorageManager = SharedStorageManager(this)
        // Missing keys use their defaults, so the update checks compare 0 against 1000 and show
        // nothing. For example, latest_supported_version 1200 over app_version_c 1100 shows only
        // the critical slide and skips the optional check.
        if(shared.getDefaultBoolean("first_open", true)){
            (myAdapter as SliderFragmentStateAdapter).addFragment(WelcomeFirstFragment())

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                (myAdapter as SliderFragmentStateAdapter).addFragment(WelcomeNotificationFragment())
            }
            (myAdapter as SliderFragmentStateAdapter).addFragment(WelcomeGpsFragment())

        } else if (shared.getDefaultInt("latest_supported_version", 0) > shared.getDefaultInt("app_version_c", 1000)) {
            (myAdapter as SliderFragmentStateAdapter).addFragment(WelcomeCriticalUpdateFragment())

        } else if (shared.getDefaultInt("current_version", 0) > shared.getDefaultInt("app_version_c", 1000)) {
            (myAdapter as SliderFragmentStateAdapter).addFragment(WelcomeOptionalUpdateFragment())

        } else {

            this.finish()

        }

        myViewPager2?.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        myViewPager2?.adapter = (myAdapter  as SliderFragmentStateAdapter)
    }

    // Back navigation is disabled while the onboarding slides are shown
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        myViewPager2!!.currentItem
    }
}
