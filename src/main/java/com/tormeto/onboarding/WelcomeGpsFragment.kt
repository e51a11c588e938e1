package com.tormeto.onboarding

import SharedStorage.SharedStorageManager
import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

/**
 * Last first-open slide: either button marks onboarding as seen and closes the slider.
 */
class WelcomeGpsFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val myFragmentView: View = inflater.inflate(R.layout.fragment_welcome_gps, container, false)

        // Get actv
        val actvActv = activity!!
        val actvSlider = actvActv as ActivityWelcomeSlider

        // find the buttons
        val acceptAllButton = myFragmentView.findViewById<Button>(R.id.welcomeGpsAcceptAllButton)
        val denyAllButton = myFragmentView.findViewById<Button>(R.id.welcomeGpsDenyAllButton)

        // set the shared storage manager
        val shared: SharedStorageManager = SharedStorageManager(actvSlider.applicationContext)

        // Request for the gps location permissions with custom function
        acceptAllButton.setOnClickListener {
            // Request code 2 marks this location request; the request starts before the flags are
            // stored and the activity is finished.
            request_gps_location_permissions(actvSlider)

            // Add the flags on shared storage
            shared.put("first_open", false)
            shared.put("privacy_accept_all", true)

            // Go to next and disable the button
            actvSlider.myViewPager2!!.currentItem = actvSlider.myViewPager2!!.currentItem + 1
            acceptAllButton.isEnabled = false
            shared.put("first_new_features", false)

            // Close the activity, unless the explanation dialog is open: it closes it when dismissed
            if (!ActivityCompat.shouldShowRequestPermissionRationale(actvSlider, Manifest.permission.ACCESS_FINE_LOCATION))
                actvSlider.finish()
        }

        // Stores the same three flags as the accept path, with privacy_accept_all false, and requests no permission.
        denyAllButton.setOnClickListener {
            // Add the flags on shared storage
            shared.put("first_open", false)
            shared.put("privacy_accept_all", false)
            // Go to next and disable the button
            actvSlider.myViewPager2!!.currentItem = actvSlider.myViewPager2!!.currentItem + 1
            denyAllButton.isEnabled = false
            shared.put("first_new_features", false)

            // Close the activity
            actvSlider.finish()
        }

        return myFragmentView
    }
    /**
     * Shows the explanation dialog only when the system says one should be shown, otherwise
     * requests directly; both paths use request code 2, and cancelling the dialog requests
     * nothing.
     */
    fun request_gps_location_permissions(ctx: Activity){
        // Check whether an explanation should be shown before requesting
        if (ActivityCompat.shouldShowRequestPermissionRationale(ctx,
                Manifest.permission.ACCESS_FINE_LOCATION)) {

            // Show a custom dialog explaining why the app needs location permissions
            val alertMessage = ctx.getString(R.string.info_gps_explanation)
            showMessageOKCancel(
                ctx,
                alertMessage,
                DialogInterface.OnClickListener { dialog, which ->
                    // Request location permissions after the user clicks "ok"
                    ActivityCompat.requestPermissions(
                        ctx,
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        2
                    )
                },
                DialogInterface.OnClickListener { dialog, which ->
                    // No permission - do nothing
                }
            )

        } else {
            // Request location permissions
            ActivityCompat.requestPermissions(
                ctx,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                2
                )
        }
    }

    /**
     * Builds and shows a two-button dialog with labels from string resources; dismissing it
     * (either button or cancel) finishes the activity.
     */
    private fun showMessageOKCancel(
        act: Activity,
        message: String,
        okListener: DialogInterface.OnClickListener,
        cancelListener: DialogInterface.OnClickListener
    ) {
        AlertDialog.Builder(act)
            .setMessage(message)
            .setPositiveButton(act.getString(R.string.locationDialogPositive), okListener)
            .setNegativeButton(act.getString(R.string.locationDialogNegative), cancelListener)
            .setOnDismissListener { act.finish() }
            .create()
            .show()
    }


}
