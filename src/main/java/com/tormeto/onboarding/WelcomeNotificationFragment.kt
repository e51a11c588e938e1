/*
 * Notification welcome slide with two controls. Accept asks for POST_NOTIFICATIONS only on API 33
 * and above when it is not yet granted, then turns one page; deny only turns the page and disables
 * itself. The activity adds this slide from API 30, so on 30 to 32 accept just turns the page.
 * Nothing is stored here.
 */
package com.tormeto.onboarding

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

class WelcomeNotificationFragment : Fragment() {
    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_welcome_notification, container, false)

        val acceptNotificationsButton: Button = view.findViewById(R.id.welcomeAcceptNotificationsButton)
        // Looked up as TextView; Button extends TextView, so either widget in the layout works
        // here.
        val denyNotificationsButton: TextView = view.findViewById(R.id.welcomeDenyNotificationsButton)

        val user = activity!!
        // Throws ClassCastException when the host is any other activity.
        val actvSlider = user as ActivityWelcomeSlider

        // The permission request is asynchronous and the page turns straight away, so the slide
        // never waits for the user's answer. The accept button stays enabled.
        acceptNotificationsButton.setOnClickListener {
            // Post notification permission request for Android 13 and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Check if the permission is not already granted
                if (ContextCompat.checkSelfPermission(
                        view.context,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // Request the permission
                    ActivityCompat.requestPermissions(
                        view.context as Activity,
                        arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                        0
                    )
                }
            }
            // Move to the next slide
            actvSlider.myViewPager2!!.currentItem = actvSlider.myViewPager2!!.currentItem + 1

        }

        denyNotificationsButton.setOnClickListener {
            // Move to the next slide
            actvSlider.myViewPager2!!.currentItem = actvSlider.myViewPager2!!.currentItem + 1
            // Unlike accept, deny disables itself, so repeated taps cannot turn more than one
            // page.
            denyNotificationsButton.isEnabled = false
        }

        return view
    }

}
