/*
 * Closes a TopUpSucceedActivity on click, and drops any tap that comes within the interval of the
 * last accepted one.
 */
package com.dorvolor.im.mine.wallet

import android.os.SystemClock
import android.view.View

/** Finishes the activity, ignoring taps that follow the last one within [intervalMs]. */
class DebouncedClickListener(
    private val intervalMs: Long,
    private val activity: TopUpSucceedActivity
) : View.OnClickListener {
    private var lastClickTime: Long = 0

    override fun onClick(v: View) {
        // An interval of zero skips the timing check, so every tap finishes the activity.
        if (intervalMs == 0L) {
            activity.finish()
            return
        }
        val currentTime = SystemClock.elapsedRealtime()
        if (currentTime - lastClickTime < intervalMs) return
        activity.finish()
        lastClickTime = SystemClock.elapsedRealtime()
    }
}
