/*
 * Presents a bottom sheet of three card types, highlights the one passed in, and reports the
 * tapped row to a caller-supplied callback. show stores the current type in the fragment's
 * arguments and displays the sheet. onViewCreated reads the type back, colours the rows and
 * attaches one throttled listener per row. Each row listener passes its row's text and the type
 * number 1, 2 or 3 to callback, then dismisses; the cancel row only dismisses.
 */
package com.dorvolor.im.mine.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dorvolor.im.R
import app.ViewIds

class DialogBottomSheetCardTypeMenus : BottomSheetDialogFragment() {
    /**
     * Settable only through setOnCompleteListener and read at click time, so it may be set after
     * show returns.
     */
    var callback: ((String, Int) -> Unit)? = null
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
        return inflater.inflate(R.layout.dialog_card_type_menu_bottom_sheet_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing key yields 0 and missing arguments yield null; both fall to the else branch,
        // which highlights no row.
        val selectedType: Int? = arguments?.getInt("selectCardType")

        val d1 = ContextCompat.getColor(requireContext(), R.color.theme_color_blue)
        val d2 = ContextCompat.getColor(requireContext(), R.color.text_title_color2)

        val visaCardBtn =
            requireView().findViewById<androidx.appcompat.widget.AppCompatTextView>(ViewIds.visaCardBtn)
        val masterCardBtn =
            requireView().findViewById<androidx.appcompat.widget.AppCompatTextView>(ViewIds.masterCardBtn)
        val discoverCardBtn =
            requireView().findViewById<androidx.appcompat.widget.AppCompatTextView>(ViewIds.discoverCardBtn)

        //取消
        val cancelBtn =
            requireView().findViewById<androidx.appcompat.widget.AppCompatTextView>(ViewIds.cancelBtn)

        // The selected type's row gets the blue theme colour and the other two get the title
        // colour; for example, type 2 colours only the master row blue.
        when (selectedType) {
            1 -> {
                visaCardBtn.setTextColor(d1)
                masterCardBtn.setTextColor(d2)
                discoverCardBtn.setTextColor(d2)
            }

            2 -> {
                visaCardBtn.setTextColor(d2)
                masterCardBtn.setTextColor(d1)
                discoverCardBtn.setTextColor(d2)
            }

            3 -> {
                visaCardBtn.setTextColor(d2)
                masterCardBtn.setTextColor(d2)
                discoverCardBtn.setTextColor(d1)
            }

            else -> {
                visaCardBtn.setTextColor(d2)
                masterCardBtn.setTextColor(d2)
                discoverCardBtn.setTextColor(d2)
            }
        }

        visaCardBtn.setOnClickListener(VisaCardClickListener(500, this))
        masterCardBtn.setOnClickListener(MasterCardClickListener(500, this))
        discoverCardBtn.setOnClickListener(DiscoverCardClickListener(500, this))
        // Passes this sheet, so the default onItemClick dismisses it without calling callback.
        cancelBtn.setOnClickListener(CancelClickListener(500, this))
    }

    fun setOnCompleteListener(complete: (String, Int) -> Unit) {
        callback = complete
    }

    companion object {

        fun show(
            fragmentManager: FragmentManager,
            selectedType: Int
        ): DialogBottomSheetCardTypeMenus {
            // Arguments are set before show so they are in place when onViewCreated reads them.
            return DialogBottomSheetCardTypeMenus().apply {
                arguments = bundleOf("selectCardType" to selectedType)
            }.also {
                it.show(
                    fragmentManager,
                    "DialogBottomSheetCardTypeMenus"
                )
            }
        }
    }

}
