/*
 * Turns taps on the About entry into navigation to the About screen, and drops any tap that comes
 * within interval milliseconds of the last handled one.
 */
package com.dorvolor.im.setting

import android.os.SystemClock
import android.view.View
import androidx.navigation.fragment.findNavController
import com.dorvolor.im.R

class AboutClickListener (
    private val interval: Long,
    private val fragment: AppSettingsEnterFragment
) : View.OnClickListener {
    private var lastClickTime = 0L

    override fun onClick(v: View) {
        if (interval == 0L) {
            fragment.findNavController().navigate(R.id.action_appSettingsEnterFragment_to_appSettingsAboutFragment)
            return
        }

        // Skip clicks that come sooner than interval after the last handled one
        if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
            return
        }

        fragment.findNavController().navigate(R.id.action_appSettingsEnterFragment_to_appSettingsAboutFragment)
        // The time is stamped after navigate runs. With a stamp at 10,000 ms and interval 500, a
        // tap at 10,400 is dropped (400 < 500), and a tap at 10,500 is handled.
        lastClickTime = SystemClock.elapsedRealtime()
    }
}
