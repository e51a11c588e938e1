/*
 * Inflates the optional-update layout and gives both buttons a handler that calls finish() on the
 * ActivityWelcomeSlider host; only the update button first calls openStore from
 * WelcomeCriticalUpdateFragment.kt.
 */
package com.tormeto.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment

/**
 * Shown when the update screen config names a current version above the installed one: update
 * opens the store page, later goes on into the app; both close the slider.
 */
class WelcomeOptionalUpdateFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val actvSlider = activity!! as ActivityWelcomeSlider

        val myFragmentView: View = inflater.inflate(R.layout.fragment_welcome_optional_update, container, false)

        val updateBtn: Button = myFragmentView.findViewById(R.id.welcomeOptionalUpdateButton)
        val laterBtn: TextView = myFragmentView.findViewById(R.id.welcomeOptionalUpdateLaterButton)

        updateBtn.setOnClickListener {
            openStore(actvSlider)
            // finish() comes after openStore, so the store intent is started while the slider is
            // still alive; back from the store, the slider is gone.
            actvSlider.finish()
        }

        laterBtn.setOnClickListener {
            actvSlider.finish()
        }

        return myFragmentView
    }
}
