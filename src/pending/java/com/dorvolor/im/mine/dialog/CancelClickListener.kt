package com.dorvolor.im.mine.dialog

import android.os.SystemClock
import android.view.View

/**
 * Calls g() without invoking the callback, at most once per intervalMs.
 */
class CancelClickListener(
    private val intervalMs: Long,
    private val menus: DialogBottomSheetCardTypeMenus
) : View.OnClickListener {
    var lastClickTime: Long = 0

    override fun onClick(v: View) {

        // An interval of 0 turns the throttle off.
        if (intervalMs == 0L) {
            menus.g()
            return
        }

        val currentTimeMillis = SystemClock.elapsedRealtime()
        if (currentTimeMillis - lastClickTime < intervalMs) {
            return
        }
        menus.g()
        lastClickTime = SystemClock.elapsedRealtime()
    }
}
