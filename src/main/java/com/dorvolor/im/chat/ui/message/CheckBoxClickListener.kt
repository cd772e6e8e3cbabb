/*
 * Toggles a message's multi-select state when the cover area over a cell is tapped. It keeps the
 * checkbox's selected flag and ChatMessageMultipleSelect's selection in step, using the same
 * optional throttle as the other cell listeners.
 */
package com.dorvolor.im.chat.ui.message

import android.os.SystemClock
import android.view.View
import com.dorvolor.im.chat.chat.ChatMessageMultipleSelectObserver.ChatMessageMultipleSelect

class CheckBoxClickListener(
    private val interval: Long,
    private val cellView: MessageCellView
) : View.OnClickListener {
    private var lastClickTime: Long = 0
    override fun onClick(v: View) {
        if (interval == 0L) {
            cellView.checkBox?.run {
                // A selected box always turns off. An unselected one turns on only when
                // checkSelectionLimit() returns false; otherwise it stays off and still goes
                // through removeSelected.
                isSelected = !(isSelected || ChatMessageMultipleSelect.checkSelectionLimit() || isSelected)
                val tmmMessage = cellView.getItem2(cellView.adapterPosition)
                if (isSelected) {
                    ChatMessageMultipleSelect.addSelected(tmmMessage)
                } else {
                    ChatMessageMultipleSelect.removeSelected(tmmMessage)
                }
            }
            return
        }
        if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
            return
        }
        cellView.checkBox?.run {
            isSelected = !(isSelected || ChatMessageMultipleSelect.checkSelectionLimit() || isSelected)
            val tmmMessage = cellView.getItem2(cellView.adapterPosition)
            if (isSelected) {
                ChatMessageMultipleSelect.addSelected(tmmMessage)
            } else {
                ChatMessageMultipleSelect.removeSelected(tmmMessage)
            }
        }
        // This is recorded even when the cell has no checkbox, so the throttle window still
        // restarts.
        lastClickTime = SystemClock.elapsedRealtime()
    }
}
