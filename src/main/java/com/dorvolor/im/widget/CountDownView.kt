/*
 * Turns a TextView into a resend timer. start saves the current text, disables the view and runs a
 * CountDownTimer that rewrites the text once a second. reset, which the timer also calls when it
 * finishes, cancels the timer and restores the saved text and the enabled state.
 */
package com.dorvolor.im.widget

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.dorvolor.im.R

/**
 * A "send code" button: start disables it and shows the seconds left until it may be pressed again
 * (60 by default); reset, or the end of the count, brings back its own text.
 */
class CountDownView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Read only when start runs, so changing it during a count takes effect at the next start.
     */
    var seconds = 60
    private var idleText: CharSequence? = null
    private var timer: CountDownTimer? = null

    fun start() {
        // A start during a count is ignored, so idleText is never overwritten with countdown text.
        if (timer != null) return
        idleText = text
        isEnabled = false
        // Shows the full count at once, for example "60" followed by the seconds string.
        showSecondsLeft(seconds.toLong())
        timer = object : CountDownTimer(seconds * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up: 59 400 ms gives (59 400 + 999) / 1000 = 60, and 999 ms gives 1.
                showSecondsLeft((millisUntilFinished + 999) / 1000)
            }

            override fun onFinish() {
                reset()
            }
        }.start()
    }

    fun reset() {
        timer?.cancel()
        timer = null
        // idleText is null when reset runs without a prior start, so the text is left unchanged.
        idleText?.let { text = it }
        idleText = null
        isEnabled = true
    }

    private fun showSecondsLeft(left: Long) {
        text = "$left ${context.getString(R.string.string_seconds)}"
    }

    override fun onDetachedFromWindow() {
        // Stops ticks to a detached view; reset is not called, so the view keeps its last text and
        // stays disabled.
        timer?.cancel()
        timer = null
        super.onDetachedFromWindow()
    }
}
