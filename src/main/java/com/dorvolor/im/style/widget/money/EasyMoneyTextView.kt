/*
 * Rewrites every text set on the view, text from XML included, through group before TextView
 * stores it. Only strings matching AMOUNT are reformatted, keeping exactly as many digits after
 * the point as were given.
 */
package com.dorvolor.im.style.widget.money

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Shows an amount with its thousands grouped: text "1234567.5" shows as "1,234,567.5". Text that
 * is not a plain number shows as given.
 */
class EasyMoneyTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(group(text), type)
    }

    private fun group(text: CharSequence?): CharSequence? {
        val raw = text?.toString() ?: return text
        // Already grouped text such as "1,234" does not match, so setting the shown text again
        // leaves it as is; ".5" and "1e3" do not match either.
        if (!AMOUNT.matches(raw)) return text
        val fraction = raw.substringAfter('.', "").length
        val format = DecimalFormat("#,##0", DecimalFormatSymbols(Locale.ENGLISH)).apply {
            minimumFractionDigits = fraction
            maximumFractionDigits = fraction
        }
        // BigDecimal keeps every digit as given, and Locale.ENGLISH fixes the comma and the point
        // whatever the device locale: "1234.50" has two fraction digits and shows as "1,234.50",
        // while "1234." has none and formats to "1,234".
        val grouped = format.format(BigDecimal(raw))
        // a trailing "." while the amount is typed stays visible
        return if (raw.endsWith(".")) "$grouped." else grouped
    }

    companion object {
        private val AMOUNT = Regex("-?\\d+(\\.\\d*)?")
    }
}
