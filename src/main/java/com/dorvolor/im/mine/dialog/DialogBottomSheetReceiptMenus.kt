/*
 * Shows a bottom sheet menu with two choices and a cancel entry, reporting the chosen entry
 * through a callback. A caller opens it with showDialog and registers the callback with
 * setOnComplete. Each choice sends its label and a numeric code, then dismisses. Cancel only
 * dismisses, without calling back.
 */
package com.dorvolor.im.mine.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dorvolor.im.R

class DialogBottomSheetReceiptMenus : BottomSheetDialogFragment() {
    companion object {
        fun showDialog(fragmentManager: FragmentManager): DialogBottomSheetReceiptMenus {
            val instance = DialogBottomSheetReceiptMenus()
            instance.show(fragmentManager, "DialogBottomSheetReceiptMenus")
            return instance
        }
    }

    /**
     * Receives the chosen entry's label and its code, 1 for requests and 2 for payments; null
     * until set.
     */
    private var onComplete: ((String, Int) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_receipt_menu_bottom_sheet_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val myRequests = requireView().findViewById<AppCompatTextView>(R.id.myRequestsBtn)
        // Each button gets its own listener instance, so the 500 ms tap filter is tracked per
        // button.
        myRequests.setOnClickListener(object : MyRequestsClickListener(500L) {

            override fun onItemClick(v: View) {
                // The label is read from string resources, so it follows the app's language;
                // callers can branch on the code instead.
                onComplete?.invoke(getString(R.string.string_my_requests), 1)
                dismiss()
            }
        })
        val myPayments = requireView().findViewById<AppCompatTextView>(R.id.myPaymentsBtn)
        myPayments.setOnClickListener(object : MyPaymentsClickListener(500L) {

            override fun onItemClick(v: View) {
                onComplete?.invoke(getString(R.string.string_my_payments), 2)
                dismiss()
            }
        })
        val cancel = requireView().findViewById<AppCompatTextView>(R.id.cancelBtn)
        cancel.setOnClickListener(object : CancelClickListener(500L) {

            override fun onItemClick(v: View) {
                // Dismisses without invoking onComplete, so the caller hears nothing on cancel.
                dismiss()
            }
        })
    }

    /**
     * Replaces any earlier callback; only the last one set is invoked.
     */
    fun setOnComplete(onComplete: (String, Int) -> Unit) {
        this.onComplete = onComplete
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
