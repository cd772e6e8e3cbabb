package com.dorvolor.im.chat.vm

import com.dorvolor.im.android.sdk.extension.sendTextMessage
import com.dorvolor.im.sdk.message.TmmConversation

suspend fun buildAndSendText(
    conversation: TmmConversation,
    message: String,
    quoteJson: String?
) {
    // quoteJson is passed through unchanged, so null means no quote.
    conversation.sendTextMessage(text = message, quoteJson)
}
