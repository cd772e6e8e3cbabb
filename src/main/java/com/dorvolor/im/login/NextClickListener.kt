/*
 * Handles the registration Next button by reading the country label and the typed phone number
 * from the fragment's view. If the number is empty it shows a toast; otherwise it hands the number
 * to RegisterFragment.requestCaptcha. Clicks that arrive within interval milliseconds of the last
 * handled one are dropped, and an interval of zero turns that check off.
 */
package com.dorvolor.im.login

import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import app.utils.ToastHelper
import com.dorvolor.im.R

class NextClickListener (val interval: Long,
                         val fragment: RegisterFragment
): View.OnClickListener {

    var lastClickTime = 0L

    override fun onClick(v: View) {
        if (interval == 0L) {
            val country = fragment.requireView().findViewById<AppCompatTextView>(R.id.registerCountryTv).text
            // An empty country label ends the click silently, with no toast.
            if (country.isEmpty()) return
            val phoneNumber = fragment.requireView().findViewById<AppCompatEditText>(R.id.registerTelephone)
                .editableText.toString()
            if (phoneNumber.isEmpty()) {
                ToastHelper.showToastText(fragment.getString(R.string.register_prompt_input_telephone))
                return
            }
            fragment.requestCaptcha(phoneNumber)
            return
        }
        if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
            return
        }

        val country = fragment.requireView().findViewById<AppCompatTextView>(R.id.registerCountryTv).text
        if (country.isNotEmpty()) {
            val phoneNumber = fragment.requireView().findViewById<AppCompatEditText>(R.id.registerTelephone)
                .editableText.toString()
            if (phoneNumber.isEmpty()) {
                ToastHelper.showToastText(fragment.getString(R.string.register_prompt_input_telephone))
            } else {
                fragment.requestCaptcha(phoneNumber)
            }
        }

        // The timestamp is refreshed even when the country label was empty or the number missing,
        // so those clicks also start a new window.
        lastClickTime = SystemClock.elapsedRealtime()
    }

}
