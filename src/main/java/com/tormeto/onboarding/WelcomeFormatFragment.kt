package com.tormeto.onboarding

import SharedStorage.SharedStorageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment

/**
 * Requires ActivityWelcomeSlider as host; the button clears first_new_features before advancing.
 */
class WelcomeFormatFragment : Fragment() {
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

        // Set the current activity
        val user = activity!!
        // Use the hosting slider activity
        val actvSlider = user as ActivityWelcomeSlider

        val myFragmentView: View = inflater.inflate(R.layout.fragment_welcome_format, container, false)

        // Find relevant buttons

        val nextBtn: Button = myFragmentView.findViewById(R.id.welcomeFormatNextButton)

        // Define the target shared storage
        val shared: SharedStorageManager = SharedStorageManager(actvSlider.applicationContext)

        nextBtn.setOnClickListener {
            // Put the lock to custom formats
            shared.put("first_new_features", false)
            // navigate to the next activity slider
            actvSlider.myViewPager2!!.currentItem = actvSlider.myViewPager2!!.currentItem + 1
        }

        return myFragmentView
    }
}
