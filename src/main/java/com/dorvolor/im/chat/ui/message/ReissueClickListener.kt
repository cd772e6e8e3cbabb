/*
 * Offers to resend a message whose send failed when its status icon is tapped, using the same
 * optional throttle as the other cell listeners. Confirming marks the message as sending,
 * refreshes the row so bind shows the sending icon, then calls resend on the IO dispatcher inside
 * GlobalScope, so the work is not tied to the row's lifetime. Taps on messages in any other state
 * do nothing.
 */
package com.dorvolor.im.chat.ui.message

import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.chat.model.TmmMessage
import cn.wildfirechat.message.core.MessageStatus
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.extension.resend
import com.dorvolor.im.view.DialogCommon
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReissueClickListener(
    private val interval: Long,
    view: AppCompatImageView,
    private val cellView: MessageCellView,
    private val message:TmmMessage
) : View.OnClickListener {
    private var lastClickTime: Long = 0
    override fun onClick(v: View) {
        if (interval == 0L) {
            if (message.isSendFailed()) {
                DialogCommon(cellView.context2)
                    .apply {
                        // Cancelling only closes the dialog and leaves the status unchanged.
                        setOnCancelListener {
                            dismiss()
                        }
                        setOnConfirmListener {
                            dismiss()
                            // 重发消息
                            message.status = MessageStatus.Sending.ordinal
                            cellView.adapter.notifyItemChanged(cellView.layoutPosition)
                            GlobalScope.launch {
                                withContext(Dispatchers.IO) {
                                    resend(message)
                                }
                            }
                        }
                    }
                    .showDialog(cellView.resources2.getString(R.string.str_reissue), null, cellView.resources2.getString(R.string.str_reissue))
            }
            return
        }
        if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
            return
        }
        if (message.isSendFailed()) {
            DialogCommon(cellView.context2)
                .apply {
                    setOnCancelListener {
                        dismiss()
                    }
                    setOnConfirmListener {
                        dismiss()
                        // 重发消息
                        message.status = MessageStatus.Sending.ordinal
                        cellView.adapter.notifyItemChanged(cellView.layoutPosition)
                        GlobalScope.launch {
                            withContext(Dispatchers.IO) {
                                resend(message)
                            }
                        }
                    }
                }
                .showDialog(cellView.resources2.getString(R.string.str_reissue), null, cellView.resources2.getString(R.string.str_reissue))
        }
        // This is recorded even when the message had not failed, so any accepted tap restarts the
        // window.
        lastClickTime = SystemClock.elapsedRealtime()
    }
}
