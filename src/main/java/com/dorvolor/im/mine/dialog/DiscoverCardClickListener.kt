/*
 * Handles taps on the discover row of the card type sheet. It looks the row up again in the
 * sheet's view rather than using v, so the reported text is whatever the row shows at click time.
 */
package com.dorvolor.im.mine.dialog

import android.os.SystemClock
import android.view.View
import app.ViewIds

/**
 * Reports the discover row's text with type 3, then calls dismiss(), at most once per intervalMs.
 */
class DiscoverCardClickListener(
    private val intervalMs: Long,
    private val menus: DialogBottomSheetCardTypeMenus
) : View.OnClickListener {
    var lastClickTime: Long = 0

    override fun onClick(v: View) {

        // Skips the timing check entirely and leaves lastClickTime untouched.
        if (intervalMs == 0L) {
            menus.callback?.invoke(menus.requireView().findViewById<androidx.appcompat.widget.AppCompatTextView>(ViewIds.discoverCardBtn).text.toString(),
                3)
            menus.dismiss()
            return
        }

        val currentTimeMillis = SystemClock.elapsedRealtime()
        // With a 500 ms interval, a tap at 10,300 ms after one handled at 10,000 ms gives 300 <
        // 500 and is ignored; a tap at 10,600 ms is handled.
        if (currentTimeMillis - lastClickTime < intervalMs) {
            return
        }
        menus.callback?.invoke(menus.requireView().findViewById<androidx.appcompat.widget.AppCompatTextView>(ViewIds.discoverCardBtn).text.toString(),
            3)
        menus.dismiss()
        lastClickTime = SystemClock.elapsedRealtime()
    }

}
