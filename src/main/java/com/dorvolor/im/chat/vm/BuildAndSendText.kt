package com.dorvolor.im.chat.vm

import com.dorvolor.im.android.sdk.extension.sendTextWithQuote
import com.dorvolor.im.sdk.message.TmmConversation

suspend fun buildAndSendText(
    conversation: TmmConversation,
    message: String,
    quoteJson: String?
) {
    // A null quoteJson is sent as an empty quote, which means no quote.
    sendTextWithQuote(conversation, message, quoteJson ?: "")
}
