package com.dorvolor.im.mine.dialog

import android.os.SystemClock
import android.view.View

/**
 * Ignores clicks that follow the last handled one within [intervalMs] ms; an interval of 0 turns
 * the throttle off. A handled click calls onItemClick, which by default closes the given menus
 * (dismiss() without invoking the callback); subclasses may handle it themselves.
 */
open class CancelClickListener(
    private val intervalMs: Long,
    private val menus: DialogBottomSheetCardTypeMenus? = null
) : View.OnClickListener {
    /**
     * 0 means nothing has been handled yet. elapsedRealtime counts from boot, so the first click
     * passes.
     */
    var lastClickTime: Long = 0

    override fun onClick(v: View) {

        // An interval of 0 turns the throttle off.
        if (intervalMs == 0L) {
            onItemClick(v)
            return
        }

        val currentTimeMillis = SystemClock.elapsedRealtime()
        if (currentTimeMillis - lastClickTime < intervalMs) {
            return
        }
        onItemClick(v)
        // Stamped after the handler returns, so a slow handler lengthens the window. The value is
        // unaffected by wall-clock changes.
        lastClickTime = SystemClock.elapsedRealtime()
    }

    open fun onItemClick(v: View) {
        menus?.dismiss()
    }
}
