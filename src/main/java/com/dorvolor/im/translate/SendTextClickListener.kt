/*
 * On click, passes the dialog's edited text to its text callback and dismisses the dialog,
 * dropping clicks within intervalMillis of the last accepted one; zero disables throttling.
 */
package com.dorvolor.im.translate

import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.dorvolor.im.R

class SendTextClickListener(
    private val intervalMillis: Long,
    private val dialog: VoiceTranslateBottomDialog
) : View.OnClickListener {
    private var lastClickTime: Long = 0

    override fun onClick(v: View) {
        if (intervalMillis == 0L) {
            dialog.textCallback?.invoke(dialog.requireView().findViewById<AppCompatEditText>(R.id.translateContentTv).text.toString())
            dialog.dismiss()
            return
        }
        val currentTime = SystemClock.elapsedRealtime()
        // With 500, a click 300 ms after an accepted one gives 300 < 500 and is dropped with no
        // effect.
        if (currentTime - lastClickTime < intervalMillis) return
        dialog.textCallback?.invoke(dialog.requireView().findViewById<AppCompatEditText>(R.id.translateContentTv).text.toString())
        dialog.dismiss()
        lastClickTime = SystemClock.elapsedRealtime()
    }
}
