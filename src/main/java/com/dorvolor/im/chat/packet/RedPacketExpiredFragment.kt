/*
 * Centered dialog for a red packet that shows the sender's avatar and name plus a remark text, all
 * taken from its arguments. It hides the detail button when the packet is expired and not taken.
 * Factory.newInstance fills the arguments and shows the dialog at once. Both buttons use throttled
 * listeners that dismiss the dialog, and the detail one first runs the callback set through
 * setOnTakeListener, which is cleared when the view is destroyed.
 */
package com.dorvolor.im.chat.packet

import android.os.Bundle
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import app.ui.ext.gone
import app.ui.ext.loadAvatar
import com.dorvolor.api.entity.RedPacketEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseDialogFragment

class RedPacketExpiredFragment : BaseDialogFragment() {

    /**
     * Null until setOnTakeListener runs, and reset in onDestroyView so the fragment stops holding
     * the caller's lambda.
     */
    private var takeAction: (() -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.fragment_red_packet_expired

    override fun getGravity(): Int = Gravity.CENTER

    /**
     * Both buttons ignore clicks that come within 500 ms of the last handled one.
     */
    override fun initView() {
        requireView().findViewById<AppCompatImageView>(R.id.redPacketCancel).setOnClickListener(CancelClickListener(500, this))
        requireView().findViewById<AppCompatTextView>(R.id.redPacketDetail).setOnClickListener(DetailClickListener(500, this))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // If the arguments or the entity are missing, the views stay as the layout defines them.
        val dataModel = arguments?.getParcelable<RedPacketEntity>("redPacketEntity")
        dataModel?.apply {
            // Only an expired packet that has not been taken loses the detail button; a taken
            // packet keeps it even when expired.
            if (isExpired() && !isTake()) {
                requireView().findViewById<AppCompatTextView>(R.id.redPacketDetail).gone()
            }
            requireView().findViewById<AppCompatImageView>(R.id.redPacketAvatar).loadAvatar(senderAvatar)
            requireView().findViewById<TextView>(R.id.redPacketFrom).text = getString(R.string.string_from_user_name,senderName)
            requireView().findViewById<TextView>(R.id.redPacketRemark).text = arguments?.getString("text")

        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        takeAction = null
    }

    /**
     * Call this on the instance newInstance returns; until it is set, a detail click only
     * dismisses.
     */
    fun setOnTakeListener(take: () -> Unit) {
        takeAction = take
    }

    /**
     * An interval of 0 turns throttling off. Otherwise a click is dropped when fewer than interval
     * ms of elapsedRealtime have passed since the last handled click; lastClickTime starts at 0,
     * so the first click passes.
     */
    class CancelClickListener(private val interval: Long, private val fragment: RedPacketExpiredFragment) : View.OnClickListener {
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (interval == 0L) {
                fragment.dismiss()
                return
            }
            if (SystemClock.elapsedRealtime() - lastClickTime < interval) return
            fragment.dismiss()
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * Same throttling as CancelClickListener, but it runs takeAction, if set, before dismissing.
     */
    class DetailClickListener(private val interval: Long, private val fragment: RedPacketExpiredFragment) : View.OnClickListener {
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (interval == 0L) {
                fragment.takeAction?.invoke()
                fragment.dismiss()
                return
            }
            if (SystemClock.elapsedRealtime() - lastClickTime < interval) return
            fragment.takeAction?.invoke()
            fragment.dismiss()
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }


    companion object Factory {

        /**
         * Stores the entity and message under the keys onActivityCreated reads, shows the dialog
         * right away under a fixed tag, and returns it.
         */
        fun newInstance(fm: FragmentManager, entity: RedPacketEntity, message: String): RedPacketExpiredFragment {
            val bundle = Bundle().apply {
                putParcelable("redPacketEntity", entity)
                putString("text", message)
            }
            return RedPacketExpiredFragment().apply {
                arguments = bundle
            }.also { fragment -> fragment.show(fm, "RedPacketWaitOpenFragment") }
        }

    }
}
