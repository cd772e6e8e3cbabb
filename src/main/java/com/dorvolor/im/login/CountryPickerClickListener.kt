/*
 * Opens the country code picker for a RegisterFragment on click, ignoring repeat clicks that come
 * within a set time window.
 */
package com.dorvolor.im.login

import android.os.SystemClock
import android.view.View

class CountryPickerClickListener (
    val interval: Long, val fragment: RegisterFragment) : View.OnClickListener {

    var lastClickTime = 0L

    override fun onClick(v: View) {
        if (interval == 0L) {
            CountryCodeActivity.startFromFragment(fragment)
            return
        }
        // elapsedRealtime counts from boot and is not affected by wall-clock changes; an interval
        // of zero skips this check above.
        if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
            return
        }
        CountryCodeActivity.startFromFragment(fragment)
        lastClickTime = SystemClock.elapsedRealtime()
    }
}
