/*
 * Renders a location message: it picks the sent or received bubble background, tints it white,
 * clears the content background and hands the location to MessageLocationItemView to draw. A click
 * opens nothing here; it is passed on through cell.dispatchEvent with the row's current item, with
 * repeats within 500 ms dropped.
 */
package app.chat.cell

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.SystemClock
import android.view.View
import app.chat.model.TmmMessage
import com.dorvolor.im.R
import com.dorvolor.im.chat.component.MessageLocationItemView
import com.dorvolor.im.chat.ui.message.MessageCellView

/**
 * Cell 定位消息
 */
class LocationMessageCell(view: View) : MessageCellView(view) {

    override fun bind(message: TmmMessage, position: Int) {
        super.bind(message, position)

        if (message.isOutMessage) {
            itemView.findViewById<MessageLocationItemView>(R.id.messageLocationContentTv).setBackgroundResource(R.drawable.message_item_of_location_sent_bg_drawable)
        } else {
            itemView.findViewById<MessageLocationItemView>(R.id.messageLocationContentTv).setBackgroundResource(R.drawable.message_item_of_location_receive_bg_drawable)
        }
        // The white tint is set after the background resource, on every bind, so it always covers
        // whichever drawable was chosen.
        itemView.findViewById<MessageLocationItemView>(R.id.messageLocationContentTv).backgroundTintList =
            ColorStateList.valueOf(Color.WHITE)
        // 隐藏内容区域的背景色
        contentView?.setMessageBackgroundColor(Color.TRANSPARENT)

        val location = message.location
        // A null location skips bindData, so the view keeps whatever the previous bind drew.
        if (location != null) {
            itemView.findViewById<MessageLocationItemView>(R.id.messageLocationContentTv).bindData(location, message.isOutMessage)
        }

        contentView?.setOnClickListener(LocationClickListener(500, this))
    }

    class LocationClickListener(
        private val delay: Long,
        private val cell: LocationMessageCell,
    ) :
        View.OnClickListener {
        // 最后一次有效按钮点击事件
        private var lastClickTime: Long = 0
        override fun onClick(v: View) {
            if (delay == 0L) {
                // The position is read when the click happens, not at bind time, so the event
                // carries the row's current place in the list.
                cell.dispatchEvent(v, cell.layoutPosition, cell.getItem2(cell.layoutPosition), false)
                return
            }
            // A click less than delay ms after the last accepted one is dropped; the time is saved
            // only after the event is dispatched.
            if (SystemClock.elapsedRealtime() - lastClickTime < delay) return
            cell.dispatchEvent(v, cell.layoutPosition, cell.getItem2(cell.layoutPosition), false)
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }
}
