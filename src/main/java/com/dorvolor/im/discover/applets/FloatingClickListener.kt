/*
 * Debounces the floating-window button: a tap calls fragment.toggleFloatingWindow only when
 * interval milliseconds have passed since the last accepted tap, and zero accepts every tap.
 */
package com.dorvolor.im.discover.applets

import android.os.SystemClock
import android.view.View

class FloatingClickListener(private val interval: Long, private val fragment: AppletsMenuFragment) : View.OnClickListener {
    private var lastClickTime: Long = 0

    override fun onClick(v: View) {
        if (interval == 0L) {
            fragment.toggleFloatingWindow()
            return
        }

        val currentTime = SystemClock.elapsedRealtime()
        if (currentTime - lastClickTime < interval) return
        fragment.toggleFloatingWindow()
        lastClickTime = currentTime
    }
}
