package com.dorvolor.im.mine.dialog

import android.os.SystemClock
import android.view.View

/**
 * Invokes the unbind callback, then calls dismiss(), at most once per intervalMs.
 */
class CardUnbindClickListener(
    private val intervalMs: Long,
    private val unbind: DialogBottomSheetCardUnbind
) : View.OnClickListener {
    var lastClickTime: Long = 0

    override fun onClick(v: View) {

        // An interval of 0 turns the throttle off.
        if (intervalMs == 0L) {
            unbind.callback?.invoke()
            unbind.dismiss()
            return
        }

        val currentTimeMillis = SystemClock.elapsedRealtime()
        if (currentTimeMillis - lastClickTime < intervalMs) {
            return
        }
        // The callback runs before dismiss(), while the sheet is still shown.
        unbind.callback?.invoke()
        unbind.dismiss()
        lastClickTime = SystemClock.elapsedRealtime()
    }
}
