/*
 * Shows a bottom sheet with four history choices and a cancel button, and reports the chosen
 * choice to the caller. The companion show creates and displays the sheet. The caller then
 * registers a callback with setOnCompleteListener. onViewCreated attaches one listener per button,
 * and each listener holds a reference back to the fragment. Each listener reads completeCallback
 * only when its button is clicked, so registering the callback after show works as long as it
 * happens before the click. A choice passes its label, a code from 1 to 4 and a flag that is true
 * only for codes 3 and 4, then dismisses the sheet.
 */
package com.dorvolor.im.chat.dialog

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dorvolor.im.R

class DialogBottomSheetRedPacketHistoryMenus : BottomSheetDialogFragment() {

    /**
     * While this is null, the four choice buttons still dismiss the sheet but notify no one.
     */
    private var completeCallback: ((String, Int, Boolean) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run here, before the dialog is built, for the transparent theme to
        // apply.
        setStyle(
            STYLE_NORMAL,
            R.style.TransparentBottomSheetDialogTheme
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.dialog_red_packet_menu_bottom_sheet_view,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each button gets its own listener instance, so every button keeps a separate
        // lastClickTime while all use the same 500 ms window.
        val myRequestsBtn = requireView().findViewById<AppCompatTextView>(R.id.myRequestsBtn)
        myRequestsBtn.setOnClickListener(MyRequestsClickListener(500, this))
        val myPaymentsBtn = requireView().findViewById<AppCompatTextView>(R.id.myPaymentsBtn)
        myPaymentsBtn.setOnClickListener(MyPaymentsClickListener(500, this))
        val myRequestsCoinBtn = requireView().findViewById<AppCompatTextView>(R.id.myRequestsCoinBtn)
        myRequestsCoinBtn.setOnClickListener(MyRequestsCoinClickListener(500, this))
        val myPaymentsCoinBtn = requireView().findViewById<AppCompatTextView>(R.id.myPaymentsCoinBtn)
        myPaymentsCoinBtn.setOnClickListener(MyPaymentsCoinClickListener(500, this))
        val cancelBtn = requireView().findViewById<AppCompatTextView>(R.id.cancelBtn)
        cancelBtn.setOnClickListener(CancelClickListener(500, this))
    }

    /**
     * Only one callback is kept, and a later call replaces the earlier one.
     */
    fun setOnCompleteListener(complete: (String, Int, Boolean) -> Unit) {
        completeCallback = complete
    }

    // Each listener ignores clicks that arrive within `delay` ms of the previous handled click.
    private class MyRequestsClickListener(
        private val delay: Long,
        private val menus: DialogBottomSheetRedPacketHistoryMenus
    ) : View.OnClickListener {
        /**
         * Starts at 0, so the first click passes unless elapsedRealtime itself is still below
         * delay.
         */
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            // A delay of 0 skips the timing check entirely. With a delay of 500, a handled click
            // at 10000 and a new click at 10300, the gap of 300 is below 500 and the click is
            // ignored, while a click at 10600 is handled.
            if (delay == 0L) {
                menus.completeCallback?.invoke(menus.getString(R.string.string_received_packets), 1, false)
                menus.dismiss()
                return
            }
            if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                return
            }
            menus.completeCallback?.invoke(menus.getString(R.string.string_received_packets), 1, false)
            menus.dismiss()
            // The timestamp is taken after the callback and dismiss, so the ignore window starts
            // when handling ends.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    private class MyPaymentsClickListener(
        private val delay: Long,
        private val menus: DialogBottomSheetRedPacketHistoryMenus
    ) : View.OnClickListener {
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (delay == 0L) {
                // Code 2 with flag false marks sent packets, against code 1 for received packets.
                menus.completeCallback?.invoke(menus.getString(R.string.string_sent_packets), 2, false)
                menus.dismiss()
                return
            }
            if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                return
            }
            menus.completeCallback?.invoke(menus.getString(R.string.string_sent_packets), 2, false)
            menus.dismiss()
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    private class MyRequestsCoinClickListener(
        private val delay: Long,
        private val menus: DialogBottomSheetRedPacketHistoryMenus
    ) : View.OnClickListener {
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (delay == 0L) {
                // Codes 3 and 4 are the only ones that pass true, which sets the coin entries
                // apart from the packet entries.
                menus.completeCallback?.invoke(menus.getString(R.string.string_received_digiccy_gift), 3, true)
                menus.dismiss()
                return
            }
            if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                return
            }
            menus.completeCallback?.invoke(menus.getString(R.string.string_received_digiccy_gift), 3, true)
            menus.dismiss()
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    private class MyPaymentsCoinClickListener(
        private val delay: Long,
        private val menus: DialogBottomSheetRedPacketHistoryMenus
    ) : View.OnClickListener {
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (delay == 0L) {
                menus.completeCallback?.invoke(menus.getString(R.string.string_sent_digiccy_gift), 4, true)
                menus.dismiss()
                return
            }
            if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                return
            }
            menus.completeCallback?.invoke(menus.getString(R.string.string_sent_digiccy_gift), 4, true)
            menus.dismiss()
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    private class CancelClickListener(
        private val delay: Long,
        private val menus: DialogBottomSheetRedPacketHistoryMenus
    ) : View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (delay == 0L) {
                // Cancel only closes the sheet and never invokes completeCallback.
                menus.dismiss()
                return
            }
            if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                return
            }
            menus.dismiss()
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    companion object {
        /**
         * Returns the fragment so the caller can attach setOnCompleteListener right after showing
         * it.
         */
        fun show(fm: FragmentManager): DialogBottomSheetRedPacketHistoryMenus {
            val frag = DialogBottomSheetRedPacketHistoryMenus()
            frag.show(fm, "DialogBottomSheetReceiptMenus")
            return frag
        }
    }

}
