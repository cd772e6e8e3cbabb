/*
 * Dismisses the dialog on click, ignoring repeat clicks within intervalMillis of the last accepted
 * one, while zero skips the check; the protected interval and timestamp let subclasses reuse the
 * throttle.
 */
package com.dorvolor.im.translate

import android.os.SystemClock
import android.view.View

/**
 *防抖动点击
 */
open class ThrottledClickListener(
    protected val intervalMillis: Long,
    private val dialog: VoiceTranslateBottomDialog
) : View.OnClickListener {
    protected var lastClickTime: Long = 0

    override fun onClick(v: View) {
        if (intervalMillis == 0L) {
            dialog.dismiss()
            return
        }
        val currentTime = SystemClock.elapsedRealtime()
        if (currentTime - lastClickTime < intervalMillis) return
        dialog.dismiss()
        lastClickTime = SystemClock.elapsedRealtime()
    }
}
