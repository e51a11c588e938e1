/*
 * First welcome slide: creating its view switches off swiping on the host pager, so its next
 * button, which moves one page on, is the only way forward.
 */
package com.tormeto.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment

class WelcomeFirstFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    /**
     * Needs an attached ActivityWelcomeSlider host; otherwise activity!! or the cast throws. None
     * of the shown slides turn swiping back on.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Set the current activity
        val user = activity!!
        // Use the hosting slider activity
        val actvSlider = user as ActivityWelcomeSlider

        // turn off the scroll
        actvSlider.myViewPager2!!.isUserInputEnabled = false

        val myFragmentView: View = inflater.inflate(R.layout.fragment_welcome_first, container, false)

        // Find relevant buttons

        val nextBtn: Button = myFragmentView.findViewById(R.id.fragmentFirstNextButton)
        nextBtn.setOnClickListener {
            // navigate to the next activity slider
            actvSlider.myViewPager2!!.currentItem = actvSlider.myViewPager2!!.currentItem + 1
            // Disabled after one click so a quick second tap cannot skip a further page.
            nextBtn.isEnabled = false
        }

        return myFragmentView
    }
}
