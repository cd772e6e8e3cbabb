/*
 * Debounces the restart button: an accepted tap sets the activity-shared view model's loading flag
 * to true and then closes the menu, and an interval of zero accepts every tap.
 */
package com.dorvolor.im.discover.applets

import android.os.SystemClock
import android.view.View

class RestartClickListener(private val interval: Long, private val fragment: AppletsMenuFragment) : View.OnClickListener {
    private var lastClickTime: Long = 0

    override fun onClick(view: View) {
        if (interval == 0L) {
            fragment.viewModel.loading.value = true
            fragment.dismiss()
            return
        }

        val currentTime = SystemClock.elapsedRealtime()
        if (currentTime - lastClickTime < interval) return
        // The flag is set before dismissing so it is already raised when the sheet closes, and
        // lastClickTime moves only for accepted taps.
        fragment.viewModel.loading.value = true
        fragment.dismiss()
        lastClickTime = currentTime
    }
}
