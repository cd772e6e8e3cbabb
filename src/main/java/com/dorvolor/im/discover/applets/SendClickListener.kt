/*
 * Debounces the send button: a tap calls fragment.forwardApplets unless it lands within interval
 * milliseconds of the last accepted tap, and zero never throttles.
 */
package com.dorvolor.im.discover.applets

import android.os.SystemClock
import android.view.View

class SendClickListener(private val interval: Long, private val fragment: AppletsMenuFragment) : View.OnClickListener {
    private var lastClickTime: Long = 0

    override fun onClick(v: View) {
        if (interval == 0L) {
            fragment.forwardApplets()
            return
        }

        val currentTime = SystemClock.elapsedRealtime()
        if (currentTime - lastClickTime < interval) return
        fragment.forwardApplets()
        lastClickTime = currentTime
    }
}
