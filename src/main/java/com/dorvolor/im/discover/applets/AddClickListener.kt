/*
 * Debounces the add button by passing taps to fragment.addApplets, and an interval of zero passes
 * every tap.
 */
package com.dorvolor.im.discover.applets

import android.os.SystemClock
import android.view.View

class AddClickListener(private val interval: Long, private val fragment: AppletsMenuFragment) : View.OnClickListener {
    private var lastClickTime: Long = 0

    override fun onClick(v: View) {
        if (interval == 0L) {
            fragment.addApplets()
            return
        }

        val currentTime = SystemClock.elapsedRealtime()
        // With interval 500, taps at 1000 and 1300 ms add once, and a tap at 1500 adds again
        // because 1500 - 1000 is not below 500.
        if (currentTime - lastClickTime < interval) return
        fragment.addApplets()
        lastClickTime = currentTime
    }
}
