/*
 * Shows a bottom sheet with a date picker reduced to year and month, and hands the picked month
 * back through a callback. A caller opens it with showDialog and attaches the callback with
 * setOnComplete. The OK button then reports year, padded month and a fixed day before dismissing
 * the sheet. The picker's earliest date is set just before 2020.
 */
package com.dorvolor.im.mine.dialog

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import util.log.Logger
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.dorvolor.im.R
import java.util.Calendar

class DialogBottomSheetDateSelect : BottomSheetDialogFragment() {
    companion object {
        /**
         * Returns the shown instance so the caller can attach setOnComplete to it right after
         * showing.
         */
        fun showDialog(fragmentManager: FragmentManager): DialogBottomSheetDateSelect {
            val instance = DialogBottomSheetDateSelect()
            instance.show(fragmentManager, "DialogBottomSheetDateSelect")
            return instance
        }
    }

    /**
     * Stays null until setOnComplete runs; OK then still dismisses but reports nothing.
     */
    private var onComplete: ((Int, String, String) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Style must be set here, before the dialog itself is built, for the theme to apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_date_select_bottom_sheet_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val datePicker = requireView().findViewById<DatePicker>(R.id.datePicker)
        hideDaySpinner(datePicker)
        // Calendar is lenient by default, so day 0 of January 2020 rolls back to 31 December 2019,
        // keeping the current time of day.
        val calender = Calendar.getInstance()
        calender.set(2020, 0, 0)
        val startDate = calender.timeInMillis
        val datePicker2 = requireView().findViewById<DatePicker>(R.id.datePicker)
        datePicker2.minDate = startDate
        val completeView = requireView().findViewById<MaterialButton>(R.id.okBtn)
        // Taps within 500 ms of the last handled one are dropped, so one double tap reports and
        // dismisses only once.
        completeView.setOnClickListener(object : DateSelectClickListener(500L) {

            override fun onItemClick(v: View) {
                // Year, zero-padded month and the first day of that month
                onComplete?.invoke(
                    requireView().findViewById<DatePicker>(R.id.datePicker).year,
                    "%02d".format(requireView().findViewById<DatePicker>(R.id.datePicker).month + 1),
                    "%02d".format(1))
                dismiss()
            }
        })
    }

    // Hides the day column so that only year and month can be picked
    fun hideDaySpinner(datePicker: DatePicker) {
        try {
            val system = Resources.getSystem()
            // Looks up the platform's own id for the day column; 0 means the id doesn't exist, and
            // then nothing is hidden.
            val dayIdResId = system.getIdentifier("day", "id", "android")
            if (dayIdResId != 0) {
                val dayPicker = datePicker.findViewById<View>(dayIdResId)
                dayPicker?.visibility = View.GONE
            }
        } catch (e: Exception) {
            // Any failure is only logged, leaving the day column visible.
            Logger.error(e)
        }
    }

    fun setOnComplete(onComplete: (Int, String, String) -> Unit) {
        this.onComplete = onComplete
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
