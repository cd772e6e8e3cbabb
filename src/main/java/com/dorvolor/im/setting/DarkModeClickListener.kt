/*
 * Throttles taps on the dark mode entry. A handled tap navigates to the dark mode screen, and taps
 * within interval milliseconds of the previous handled one are ignored. An interval of 0 turns the
 * check off.
 */
package com.dorvolor.im.setting

import android.os.SystemClock
import android.view.View
import androidx.navigation.fragment.findNavController
import com.dorvolor.im.R

class DarkModeClickListener (
    private val interval: Long,
    private val fragment: AppSettingsEnterFragment
) : View.OnClickListener {
    private var lastClickTime = 0L

    override fun onClick(v: View) {
        if (interval == 0L) {
            fragment.findNavController().navigate(R.id.action_settingsEnter_to_darkMode)
            return
        }

        // Skip clicks that come sooner than interval after the last handled one
        if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
            return
        }

        fragment.findNavController().navigate(R.id.action_settingsEnter_to_darkMode)
        // Only handled taps are stamped, so dropped taps do not extend the wait.
        lastClickTime = SystemClock.elapsedRealtime()
    }
}
