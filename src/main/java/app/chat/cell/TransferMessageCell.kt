/*
 * Renders a money or coin transfer message and forwards taps on it as a cell event. bind picks the
 * label, amount format and icon from the currency type. It then sets the status line, bubble
 * colour and icon opacity from the transfer's state, and finally installs a TransferClickListener.
 * That listener reads the item at the cell's current layoutPosition when tapped and drops taps
 * that come within its delay of the last accepted one.
 */
package app.chat.cell

import android.graphics.Color
import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.ViewIds
import app.chat.model.TmmMessage
import app.ui.ext.setVisible
import app.util.DeviceUtils
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.android.sdk.message.CurrencyType
import com.dorvolor.im.chat.ui.message.MessageCellView
import com.dorvolor.im.style.widget.EllipsizeTextView
import com.dorvolor.im.widget.NumberTextView

class TransferMessageCell(itemView: View) : MessageCellView(itemView) {

    /**
     * The symbol is resolved once per cell and reused for every currency transfer bound to it.
     */
    private val currencyUnit = DeviceUtils.getTurkeyCurrencySymbol()

    /**
     * These colours are for a transfer still pending and for one that is expired or accepted; both
     * are read once, when the cell is created.
     */
    private val pendingBgColor = ContextCompat.getColor(itemView.context, R.color.color_FFA055)

    private val doneBgColor = ContextCompat.getColor(itemView.context, R.color.color_FFC699)

    override fun bind(message: TmmMessage, position: Int) {
        super.bind(message, position)
        contentView?.setMessageBackgroundColor(Color.parseColor("#FFA055"))

        contentView?.showBottom(true)
        itemView.findViewById<AppCompatTextView>(ViewIds.descView).setVisible()
        val transferMessage = message.transferAccountsMessage
        // A message without transfer data gets only the base binding, the background, the visible
        // description and the click listener.
        if (transferMessage != null) {
            // Only the CURRENCY type uses the currency symbol with setNumberText. Every other type
            // uses the transfer's own unit with setNumberTextByReverse, or an empty string when
            // the unit is null. The branch yields the icon drawable to show.
            val resId = if (transferMessage.currencyType == CurrencyType.CURRENCY.value) {
                itemView.findViewById<AppCompatTextView>(ViewIds.descView).text =
                    resources2.getString(R.string.string_transfer)
                itemView.findViewById<NumberTextView>(ViewIds.moneyTextView)
                    .setNumberText(currencyUnit, transferMessage.money)
                R.drawable.ic_chat_msg_transfer
            } else {
                itemView.findViewById<AppCompatTextView>(ViewIds.descView).text =
                    resources2.getString(R.string.string_coin_transfer)
                itemView.findViewById<NumberTextView>(ViewIds.moneyTextView)
                    .setNumberTextByReverse(transferMessage.unit ?: "", transferMessage.money)
                R.drawable.ic_chat_msg_coin_transferi
            }
            itemView.findViewById<AppCompatImageView>(ViewIds.iconImg).setImageResource(resId)
            // showName is only used by the pending branch below, and it is looked up from recUid
            // and the transfer's stored name.
            val showName =
                StChatManager.getDisplayNameOr(transferMessage.recUid, transferMessage.name)

            // Timeout is checked before success, so a transfer that reports both shows as expired.
            // Both finished states use doneBgColor and dim the icon to 40% opacity, while the
            // pending state restores full opacity.
            if (transferMessage.transferTimeout()) {
                itemView.findViewById<EllipsizeTextView>(ViewIds.stateTv).setVisible()
                itemView.findViewById<EllipsizeTextView>(ViewIds.stateTv).text =
                    context2.getString(R.string.string_expired)
                contentView?.setMessageBackgroundColor(doneBgColor, false)
                itemView.findViewById<AppCompatImageView>(ViewIds.iconImg).alpha = 0.4f
            } else if (transferMessage.transferSucceed()) {
                itemView.findViewById<EllipsizeTextView>(ViewIds.stateTv).setVisible()
                itemView.findViewById<EllipsizeTextView>(ViewIds.stateTv).text =
                    context2.getString(R.string.string_accepted)
                contentView?.setMessageBackgroundColor(doneBgColor, false)
                itemView.findViewById<AppCompatImageView>(ViewIds.iconImg).alpha = 0.4f
            } else {
                itemView.findViewById<EllipsizeTextView>(ViewIds.stateTv).setVisible()
                itemView.findViewById<EllipsizeTextView>(ViewIds.stateTv).setTextColor(Color.parseColor("#80FFFFFF"))

                /// 自己转账显示 转账给+好友名字,收到转账显示 转账给+您
                itemView.findViewById<EllipsizeTextView>(ViewIds.stateTv).text = if (message.isOutMessage) {
                    resources2.getString(R.string.string_transfer_to) + " " + showName
                } else {
                    resources2.getString(R.string.string_transfer_to) + " " + resources2.getString(R.string.string_your)
                }

                contentView?.setMessageBackgroundColor(pendingBgColor, false)
                itemView.findViewById<AppCompatImageView>(ViewIds.iconImg).alpha = 1.0f
            }
        }


        // The 500 ms listener is recreated on each bind, which resets its lastClickTime to 0.
        contentView?.setOnClickListener(TransferClickListener(500, this))
    }

    class TransferClickListener(
        /** A duration threshold measured in milliseconds used to avoid quickly repeated clicks */
        private val delay: Long,
        private val cell: TransferMessageCell
    ) : View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (delay == 0L) {
                cell.dispatchEvent(v, cell.layoutPosition, cell.getItem2(cell.layoutPosition), false)
            } else {
                // Suppose the delay is 500 and the last accepted tap was at 2000 ms. A tap at 2400
                // is ignored because 400 < 500, while a tap at 2600 dispatches the event with
                // false as last argument and stores 2600.
                if ((SystemClock.elapsedRealtime() - lastClickTime) < delay) return
                cell.dispatchEvent(v, cell.layoutPosition, cell.getItem2(cell.layoutPosition), false)
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }
}
