/*
 * Throttles taps on the logout button and hands each accepted tap to the fragment's logoutPopup,
 * which shows a confirm dialog rather than navigating. An interval of 0 accepts every tap.
 */
package com.dorvolor.im.setting

import android.os.SystemClock
import android.view.View

class LogoutClickListener (
    private val interval: Long,
    private val fragment: AppSettingsEnterFragment
) : View.OnClickListener {
    private var lastClickTime = 0L

    override fun onClick(v: View) {
        if (interval == 0L) {
            fragment.logoutPopup()
            return
        }

        // Skip clicks that come sooner than interval after the last handled one
        if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
            return
        }

        fragment.logoutPopup()
        lastClickTime = SystemClock.elapsedRealtime()
    }
}
