/*
 * Sets the given paid value on the receipt and saves it as the message's new content. It does not
 * switch threads itself, so the caller picks the dispatcher; refreshSplitBill runs it on IO.
 */
package com.dorvolor.im.chat.chat

import app.chat.model.TmmMessage
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.android.sdk.message.ReceiptMessage
import com.dorvolor.im.android.sdk.message.ReceiptMessageContent

class SplitBillPaidStatusUpdate(
    private val oldReceiptMessage: ReceiptMessage,
    private val paid: Int,
    private val tmmMessage: TmmMessage,
) {

    suspend fun execute() {
        oldReceiptMessage.payStatus = paid

        val content = ReceiptMessageContent()
        // The text is taken from the receipt itself, not from the chat message body.
        content.content = oldReceiptMessage.text
        content.receipt = oldReceiptMessage

        @Suppress("BlockingMethodInNonBlockingContext")
        StChatManager.updateMessageContent(tmmMessage.messageId, content)
    }

}
