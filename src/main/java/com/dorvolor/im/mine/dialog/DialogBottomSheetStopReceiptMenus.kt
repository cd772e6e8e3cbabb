/*
 * Shows a bottom sheet with a stop-receipt button and a cancel button for the item named by an id
 * string. show stores that id in the fragment arguments and displays the sheet. onViewCreated
 * reads the id back and wires both buttons through the file-private throttle, which drops clicks
 * within 500 ms of the last handled one. The stop button runs the callback set with setOnComplete
 * and then dismisses, while cancel only dismisses.
 */
package com.dorvolor.im.mine.dialog

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dorvolor.im.R
import kotlinx.android.synthetic.main.dialog_stop_receipt_menu_bottom_sheet_view.*

/**
 * Runs [action] on click, ignoring clicks that follow the last handled one within [interval] ms.
 * An interval of 0 disables the throttling.
 */
private inline fun View.setThrottledClickListener(interval: Long, crossinline action: () -> Unit) {
    setOnClickListener(object : View.OnClickListener {
        private var lastClickTime = 0L

        override fun onClick(v: View) {
            if (interval == 0L) {
                action()
                return
            }
            if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                return
            }
            action()
            lastClickTime = SystemClock.elapsedRealtime()
        }
    })
}

class DialogBottomSheetStopReceiptMenus : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_stop_receipt_menu_bottom_sheet_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The non-null assertion throws a NullPointerException if the sheet was created without an
        // "id" argument; show always supplies one, and arguments are restored with the fragment
        // after recreation.
        val id = arguments?.getString("id")!!

        stopReceiptBtn.setThrottledClickListener(500L) {
            onComplete()
            dismiss()
        }
        cancelBtn.setThrottledClickListener(500L) {
            dismiss()
        }
    }

    /**
     * Defaults to a no-op, so the stop button only dismisses when no callback was registered;
     * setOnComplete returns Unit, so call it on the instance that show returns.
     */
    private var onComplete: () -> Unit = { }
    fun setOnComplete(complete: () -> Unit) {
        onComplete = complete
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {

        fun show(
            id: String,
            fragmentManager: FragmentManager,
        ): DialogBottomSheetStopReceiptMenus {
            val sheetDialogFragment = DialogBottomSheetStopReceiptMenus()
            sheetDialogFragment.arguments = Bundle().apply {
                putString("id", id)
            }
            sheetDialogFragment
                .show(
                    fragmentManager,
                    "DialogBottomSheetReceiptMenus"
                )
            return sheetDialogFragment
        }
    }

}
