/*
 * Inflates the critical-update layout and wires its one button to openStore, the top-level
 * function below that the optional update screen also calls; the host is cast to
 * ActivityWelcomeSlider when the view is made.
 */
package com.tormeto.onboarding

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment

/**
 * Shown when the update screen config names a latest supported version above the installed one:
 * the app can't be used further, its only button opens the store page of the app. The slider
 * stays open (back is blocked there).
 */
class WelcomeCriticalUpdateFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val actvSlider = activity!! as ActivityWelcomeSlider

        val myFragmentView: View = inflater.inflate(R.layout.fragment_welcome_critical_update, container, false)

        val updateBtn: Button = myFragmentView.findViewById(R.id.welcomeCriticalUpdateButton)
        // No finish() here, unlike the optional screen, so coming back from the store lands on
        // this same screen.
        updateBtn.setOnClickListener {
            openStore(actvSlider)
        }

        return myFragmentView
    }
}

/**
 * Opens the app's page in the store app, or on the store's web page when no store app is there.
 */
fun openStore(actvSlider: ActivityWelcomeSlider) {
    val id = actvSlider.packageName
    try {
        // The market: scheme needs an installed store app; when none takes the intent,
        // startActivity throws ActivityNotFoundException and the catch retries with the web
        // address. Package a.b gives details?id=a.b.
        actvSlider.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")))
    } catch (e: ActivityNotFoundException) {
        actvSlider.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id")))
    }
}
