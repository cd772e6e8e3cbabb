/*
 * Throttles taps that swap the two video views: a zero interval swaps on every tap, otherwise a
 * tap within interval milliseconds of the last swap is dropped.
 */
package com.dorvolor.im.chat.call

import android.os.SystemClock
import android.view.View

class ClickThrottleListener(
    private val interval: Long,
    private val activity: CommunicateScreenActivity
) : View.OnClickListener {
    private var lastClickTime = 0L

    override fun onClick(v: View) {
        if (interval == 0L) {
            activity.swapVideoViews()
            return
        }
        val currentTime = SystemClock.elapsedRealtime()
        if (currentTime - lastClickTime < interval) {
            return
        }
        activity.swapVideoViews()
        lastClickTime = SystemClock.elapsedRealtime()
    }
}
