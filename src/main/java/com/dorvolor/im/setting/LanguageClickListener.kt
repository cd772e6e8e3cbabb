/*
 * Throttles taps on the language entry, so at most one tap per interval milliseconds navigates to
 * the language screen. An interval of 0 navigates on every tap.
 */
package com.dorvolor.im.setting

import android.os.SystemClock
import android.view.View
import androidx.navigation.fragment.findNavController
import com.dorvolor.im.R

class LanguageClickListener (
    private val interval: Long,
    private val fragment: AppSettingsEnterFragment
) : View.OnClickListener {
    /**
     * Starts at 0 and changes only after a handled tap.
     */
    private var lastClickTime = 0L

    override fun onClick(v: View) {
        if (interval == 0L) {
            fragment.findNavController().navigate(R.id.action_settings_to_language)
            return
        }

        // Skip clicks that come sooner than interval after the last handled one
        if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
            return
        }

        fragment.findNavController().navigate(R.id.action_settings_to_language)
        lastClickTime = SystemClock.elapsedRealtime()
    }
}
