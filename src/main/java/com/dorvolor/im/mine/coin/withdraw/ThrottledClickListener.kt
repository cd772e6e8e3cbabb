/*
 * Finishes the given withdraw result activity on click and ignores clicks within intervalMs of the
 * last handled one. An interval of 0 finishes on every click and never records a time.
 */
package com.dorvolor.im.mine.coin.withdraw

import android.os.SystemClock
import android.view.View

/**
 * @param intervalMs 间隔毫秒
 */
class ThrottledClickListener(
    private val intervalMs: Long,
    private val activity: CoinWithdrawResultActivity
) : View.OnClickListener {
    var lastClickTime: Long = 0

    override fun onClick(v: View) {
        if (intervalMs == 0L) {
            activity.finish()
            return
        }

        val currentTimeMillis = SystemClock.elapsedRealtime()
        if (currentTimeMillis - lastClickTime < intervalMs) {
            return
        }

        activity.finish()

        lastClickTime = SystemClock.elapsedRealtime()
    }
}
