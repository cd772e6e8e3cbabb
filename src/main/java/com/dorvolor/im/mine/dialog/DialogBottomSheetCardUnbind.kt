/*
 * Offers a bottom sheet with an unbind row and a cancel row. Tapping unbind runs the caller's
 * callback and then dismisses the sheet, while cancel only dismisses it. Both rows ignore repeat
 * taps within 500 ms of the last handled one.
 */
package com.dorvolor.im.mine.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dorvolor.im.R
import app.ViewIds

class DialogBottomSheetCardUnbind : BottomSheetDialogFragment() {
    /**
     * Settable only through setOnCompleteListener; if it is never set, tapping unbind just closes
     * the sheet.
     */
    var callback: (() -> Unit)? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_card_unbind_menu_bottom_sheet_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //解绑
        val unBindCardBtn =
            requireView().findViewById<androidx.appcompat.widget.AppCompatTextView>(ViewIds.unBindCardBtn)
        // CardUnbindClickListener reads callback on each click, so a callback set after show is
        // still used.
        unBindCardBtn.setOnClickListener(CardUnbindClickListener(500, this))

        //取消
        val cancelBtn =
            requireView().findViewById<androidx.appcompat.widget.AppCompatTextView>(ViewIds.cancelBtn)
        cancelBtn.setOnClickListener(CardUnbindCancelClickListener(500, this))
    }

    fun setOnCompleteListener(complete: () -> Unit) {
        callback = complete
    }


    companion object {

        fun show(fragmentManager: FragmentManager): DialogBottomSheetCardUnbind {
            // Returns the shown instance so the caller can attach its callback with
            // setOnCompleteListener.
            return DialogBottomSheetCardUnbind().also {
                it.show(
                    fragmentManager,
                    "DialogBottomSheetCardUnbind"
                )
            }
        }
    }

}
