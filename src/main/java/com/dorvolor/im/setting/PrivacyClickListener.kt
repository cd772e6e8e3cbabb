/*
 * Throttles taps on the privacy entry. A handled tap navigates to the privacy settings screen, and
 * later taps are dropped until interval milliseconds have passed since it.
 */
package com.dorvolor.im.setting

import android.os.SystemClock
import android.view.View
import androidx.navigation.fragment.findNavController
import com.dorvolor.im.R

class PrivacyClickListener (
    private val interval: Long,
    private val fragment: AppSettingsEnterFragment
) : View.OnClickListener {
    private var lastClickTime = 0L

    override fun onClick(v: View) {
        if (interval == 0L) {
            fragment.findNavController().navigate(R.id.action_appSettingsEnterFragment_to_appSettingsPrivacyFragment)
            return
        }

        // Skip clicks that come sooner than interval after the last handled one
        if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
            // With interval 500 and a last handled tap at 2,000 ms, a tap at 2,300 ms returns
            // here.
            return
        }

        fragment.findNavController().navigate(R.id.action_appSettingsEnterFragment_to_appSettingsPrivacyFragment)
        lastClickTime = SystemClock.elapsedRealtime()
    }
}
