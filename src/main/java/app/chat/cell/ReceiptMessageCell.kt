/*
 * Renders a split-bill collection card: bind fills the card from the message's receipt payload and
 * then installs a debounced click listener that forwards taps through dispatchEvent. The payload's
 * status sets the icon opacity and the bubble colour. For outgoing messages the state line comes
 * from statusText; for incoming ones it depends on whether the current user's uid is in the payer
 * list, and then on payStatusText. Because payStatusText runs after the status colour has been
 * applied, a paid state replaces that colour with the inactive one.
 */
package app.chat.cell

import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.ViewIds
import app.chat.model.TmmMessage
import app.ui.ext.setVisible
import app.util.DeviceUtils
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.message.ReceiptMessage
import com.dorvolor.im.chat.ui.message.MessageCellView
import com.dorvolor.im.style.widget.EllipsizeTextView
import com.dorvolor.im.widget.NumberTextView

/**
 *
 * 收款信息卡片
 */
class ReceiptMessageCell(view: View) : MessageCellView(view) {

    /**
     * The colours and the currency symbol are resolved once per cell instance and reused on every
     * bind.
     */
    private val activeColor = ContextCompat.getColor(view.context,R.color.color_32C872)
    private val inactiveColor = ContextCompat.getColor(view.context,R.color.color_74DA9E)
    private val currencySymbol = DeviceUtils.getTurkeyCurrencySymbol()

    override fun bind(message: TmmMessage, position: Int) {
        super.bind(message, position)
        bindReceiptMessage(message)
        // When tapped, the listener re-reads the item at the current layoutPosition, so it reports
        // whatever item sits at that position at that moment, not the message captured at bind
        // time. Taps within 500 ms of the last accepted tap are ignored.
        contentView?.setOnClickListener(object : View.OnClickListener {
            // 防止重复点击
            private val clickInterval = 500L
            private var lastClickTime: Long = 0L
            override fun onClick(v: View) {
                if (clickInterval == 0L) {
                    dispatchEvent(v, layoutPosition, getItem2(layoutPosition), false)
                    return
                }
                if ((SystemClock.elapsedRealtime() - lastClickTime) < clickInterval) {
                    return
                }
                dispatchEvent(v, layoutPosition, getItem2(layoutPosition), false)
                lastClickTime = SystemClock.elapsedRealtime()
            }
        })
    }

    fun bindReceiptMessage(tmmMessage: TmmMessage) {
        contentView?.showBottom(true)
        itemView.findViewById<AppCompatTextView>(ViewIds.descView).setVisible()
        itemView.findViewById<AppCompatTextView>(ViewIds.descView).setText(context2.getString(R.string.receive_split_bill))
        itemView.findViewById<AppCompatImageView>(ViewIds.iconImg).setImageResource(R.drawable.ic_receipt_message)
        tmmMessage.receiptMessage?.let {
            // A null or empty payload text falls back to the receive_split_bill string, the same
            // one used for the bottom label.
            var text = context2.getString(R.string.receive_split_bill)
            if (!it.text.isNullOrEmpty()) {
                text = it.text
            }
            itemView.findViewById<NumberTextView>(ViewIds.message_text_content_tv).text = text
            // Only status 1 counts as active, giving full icon opacity and the active colour; any
            // other status dims the icon to 40% and uses the inactive colour.
            if (tmmMessage.receiptMessage?.status == 1) {
                itemView.findViewById<AppCompatImageView>(ViewIds.iconImg).alpha = 1f
                contentView?.setMessageBackgroundColor(activeColor, false)
            } else {
                itemView.findViewById<AppCompatImageView>(ViewIds.iconImg).alpha = 0.4f
                contentView?.setMessageBackgroundColor(inactiveColor, false)
            }
            itemView.findViewById<EllipsizeTextView>(ViewIds.stateTv).setVisible()
            itemView.findViewById<EllipsizeTextView>(ViewIds.stateTv).text =
                if (tmmMessage.isOutMessage) {
                    statusText(it, tmmMessage)
                } else {
                    // An incoming user whose uid is not in uids is told there is nothing to pay;
                    // when uids is null, the let yields null and the state line's text is set to
                    // null.
                    it.uids?.let { uids ->
                        if (!uids.contains(UserDataManager.getInstance().uid)){
                            context2.getString(R.string.string_you_dont_have_pay)
                        }else{
                            payStatusText(it,tmmMessage)
                        }
                    }
                }
        }
        // Without a receipt payload the block above is skipped, so only the bubble colour is set
        // to active here and the state line is left untouched.
        if (tmmMessage.receiptMessage == null) {
            contentView?.setMessageBackgroundColor(activeColor)
        }
    }

    /**
     * Maps payStatus to the incoming payer's line. A value of 1 also switches the bubble to the
     * inactive colour and reports the amount paid, 0 reports the amount due, and any other value
     * says nothing is owed. Amounts put the currency symbol directly after the number, so a
     * unitPrice of 25 becomes 25 followed by the symbol inside the formatted string.
     */
    fun payStatusText(message: ReceiptMessage,tmmMessage: TmmMessage): String {
        val text = when(message.payStatus){
            1-> {
                contentView?.setMessageBackgroundColor(inactiveColor)
                String.format(context2.getString(R.string.string_you_have_paid),"${message.unitPrice}$currencySymbol")
            }
            0-> {
                statusText(message, tmmMessage)
                String.format(context2.getString(R.string.string_yout_have_to_pay),"${message.unitPrice}$currencySymbol")
            }
            else -> context2.getString(R.string.string_you_dont_have_pay)
        }
       return text
    }

    /**
     * Maps status to text: 1 gives the initiator line when outgoing or the amount due when
     * incoming, 2 gives completed, 3 gives closed, and any other value gives expired. It only
     * reads strings and does not change any view.
     */
    fun statusText(message: ReceiptMessage,tmmMessage: TmmMessage): String {
        var statusText = if (message.status == 1) {
            if (tmmMessage.isOutMessage) {
                context2.getString(R.string.string_you_init_a_collection)
            } else {
                String.format(context2.getString(R.string.string_yout_have_to_pay),"${message.unitPrice}$currencySymbol")
            }
        } else if (message.status == 2) {
            resources2.getString(R.string.string_completed)
        } else if (message.status == 3) {
            resources2.getString(R.string.string_close)
        } else {
            context2.getString(R.string.string_expired)
        }
        return statusText
    }


}
