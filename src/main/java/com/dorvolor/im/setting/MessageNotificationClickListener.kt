/*
 * Throttles taps on the message notification entry, so it navigates to the notifications settings
 * screen at most once per interval milliseconds of elapsedRealtime.
 */
package com.dorvolor.im.setting

import android.os.SystemClock
import android.view.View
import androidx.navigation.fragment.findNavController
import com.dorvolor.im.R

class MessageNotificationClickListener(
    private val interval: Long,
    private val fragment: AppSettingsEnterFragment
) : View.OnClickListener {
    private var lastClickTime = 0L

    override fun onClick(v: View) {
        if (interval == 0L) {
            fragment.findNavController().navigate(R.id.action_appSettingsEnterFragment_to_appSettingsNotificationsFragment)
            return
        }

        // Skip clicks that come sooner than interval after the last handled one
        if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
            return
        }

        fragment.findNavController().navigate(R.id.action_appSettingsEnterFragment_to_appSettingsNotificationsFragment)
        // elapsedRealtime keeps counting through deep sleep and is not moved by wall-clock
        // changes, so setting the clock cannot block or release taps.
        lastClickTime = SystemClock.elapsedRealtime()
    }
}
