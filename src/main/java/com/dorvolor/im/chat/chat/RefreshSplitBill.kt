/*
 * Refreshes a split bill message in two ways: from a ReceiptEntity, or, through refreshSplitBill,
 * by setting only the paid status. Both save the message's new content on IO and then redraw the
 * row at the given position.
 */
package com.dorvolor.im.chat.chat

import app.chat.model.TmmMessage
import com.dorvolor.api.entity.ReceiptEntity
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.android.sdk.message.ReceiptMessage
import com.dorvolor.im.android.sdk.message.ReceiptMessageContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RefreshSplitBill(
    private val activity: ChatActivity,
    private val oldReceiptMessage: ReceiptMessage,
    private val receiptEntity: ReceiptEntity,
    private val tmmMessage: TmmMessage,
    private val position: Int
) {

    suspend fun execute() {
        withContext(Dispatchers.IO) {
            // Both fields use !!, so a null status or pay status throws before anything is saved.
            oldReceiptMessage.status = receiptEntity.status!!
            oldReceiptMessage.payStatus = receiptEntity.uPayStatus!!

            val content = ReceiptMessageContent()
            // The text comes from the chat message body, unlike SplitBillPaidStatusUpdate, which
            // uses the receipt's own text.
            content.content = tmmMessage.messageBody
            content.receipt = oldReceiptMessage

            @Suppress("BlockingMethodInNonBlockingContext")
            StChatManager.updateMessageContent(tmmMessage.messageId, content)
        }

        activity.adapter.notifyItemChanged(position)
    }
}

/**
 * Hands the paid value to SplitBillPaidStatusUpdate on IO, then notifies the adapter back on the
 * caller's dispatcher.
 */
suspend fun ChatActivity.refreshSplitBill(oldReceiptMessage: ReceiptMessage, paid: Int, tmmMessage: TmmMessage, position: Int) {
    withContext(Dispatchers.IO) {
        SplitBillPaidStatusUpdate(oldReceiptMessage, paid, tmmMessage).execute()
    }
    adapter.notifyItemChanged(position)
}
