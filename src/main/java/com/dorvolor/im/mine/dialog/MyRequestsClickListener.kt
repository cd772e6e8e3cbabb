package com.dorvolor.im.mine.dialog

import android.os.SystemClock
import android.view.View

/**
 * Ignores clicks that follow the last handled one within [delay] ms; a delay of 0 handles every click.
 */
open class MyRequestsClickListener(
    private val delay: Long
) : View.OnClickListener {
    /**
     * 0 means nothing has been handled yet. elapsedRealtime counts from boot, so the first click
     * passes.
     */
    private var lastClickTime = 0L

    override fun onClick(v: View) {
        if (delay == 0L) {
            onItemClick(v)
            return
        }
        if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
            return
        }
        onItemClick(v)
        // Stamped after the handler returns, so a slow handler lengthens the window. The value is
        // unaffected by wall-clock changes.
        lastClickTime = SystemClock.elapsedRealtime()
    }

    open fun onItemClick(v: View) {}
}
