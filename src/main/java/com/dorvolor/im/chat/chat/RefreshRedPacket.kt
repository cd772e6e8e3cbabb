/*
 * Copies a red packet's latest state into the stored message, saves it as the message's new
 * content on IO, then redraws that chat row.
 */
package com.dorvolor.im.chat.chat

import app.chat.model.TmmMessage
import com.dorvolor.api.entity.RedPacketEntity
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.android.sdk.message.RedPacketMessage
import com.dorvolor.im.android.sdk.message.java.RedPacketMessageContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RefreshRedPacket(
    private val activity: ChatActivity,
    private val oldRedPacketMessage: RedPacketMessage,
    private val redPacketEntity: RedPacketEntity,
    private val tmmMessage: TmmMessage,
    private val position: Int,
) {

    suspend fun execute() {
        withContext(Dispatchers.IO) {
            // Status is true once the packet is taken or fully taken; otherwise false.
            oldRedPacketMessage.status = redPacketEntity.isTake() || redPacketEntity.isTakeFinish()
            oldRedPacketMessage.expired = redPacketEntity.isExpired()

            val content = RedPacketMessageContent()
            content.content = tmmMessage.messageBody
            content.message = oldRedPacketMessage
            content.extras = tmmMessage.extras

            // The content write is a blocking call, so it stays inside the IO block.
            @Suppress("BlockingMethodInNonBlockingContext")
            StChatManager.updateMessageContent(tmmMessage.messageId, content)
        }

        // Runs on the caller's dispatcher after the save returns, so execute must be called from
        // the main thread.
        activity.adapter.notifyItemChanged(position)
    }
}
