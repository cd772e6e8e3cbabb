/*
 * Closes the unbind sheet without invoking its callback and handles at most one click per
 * intervalMs. With an interval of 0, every click dismisses and lastClickTime is never updated.
 */
package com.dorvolor.im.mine.dialog

import android.os.SystemClock
import android.view.View

class CardUnbindCancelClickListener(
    private val intervalMs: Long,
    private val unbind: DialogBottomSheetCardUnbind
) : View.OnClickListener {
    var lastClickTime: Long = 0

    override fun onClick(v: View) {

        if (intervalMs == 0L) {
            unbind.dismiss()
            return
        }

        val currentTimeMillis = SystemClock.elapsedRealtime()
        if (currentTimeMillis - lastClickTime < intervalMs) {
            return
        }
        unbind.dismiss()
        lastClickTime = SystemClock.elapsedRealtime()
    }
}
