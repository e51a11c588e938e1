/*
 * Shows the activity_pref_manage layout; onCreate only inflates it and adds no other behaviour.
 */
package com.tormeto.onboarding

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class PrefManageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pref_manage)
    }

}
