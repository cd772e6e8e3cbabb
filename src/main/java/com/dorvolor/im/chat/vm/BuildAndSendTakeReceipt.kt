/*
 * Sends a take-receipt message into a conversation, paired with the same bracketed
 * receive_split_bill label used for receipts, localized by the stored language when one exists.
 * The current user from UserDataManager is recorded as payer.
 */
package com.dorvolor.im.chat.vm

import app.language.LanguageHelper
import com.blankj.utilcode.util.Utils
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.extension.sendTakeReceipt
import com.dorvolor.im.android.sdk.message.TakeReceiptMessage
import com.dorvolor.im.sdk.message.TmmConversation
import com.dorvolor.im.setting.LanguageVo
import java.io.ByteArrayInputStream
import java.io.ObjectInputStream
import java.util.Locale

suspend fun buildAndSendTakeReceipt(
    conversation: TmmConversation,
    toId: String,
    senderId: String,
    senderName: String
) {
    // The stored language setting is a serialized LanguageVo
    val languageVo =
        UserDataManager.getInstance().cachePrefs.decodeBytes("language")?.let { bytes ->
            ByteArrayInputStream(bytes).use { byteStream ->
                ObjectInputStream(byteStream).use { objectStream -> objectStream.readObject() as LanguageVo }
            }
        }
    val language = languageVo?.let { LanguageHelper.INSTANCE.createLocalizedResources(Utils.getApp(), Locale(languageVo.id, languageVo.country)) }
    // With no stored language, the app's default resources give the text, which is then wrapped in
    // square brackets, so a string X becomes [X].
    val receiptStr = "[${language?.getString(R.string.receive_split_bill) ?: Utils.getApp().getString(R.string.receive_split_bill)}]"
    // toId becomes the message id, while the payer uid and name are read from UserDataManager at
    // call time rather than passed in.
    val takeReceiptMessage = TakeReceiptMessage(
        _id = toId,
        senderId = senderId,
        senderName = senderName,
        payerId = UserDataManager.getInstance().uid,
        payerName = UserDataManager.getInstance().userName,
    )
    sendTakeReceipt(conversation, receiptStr, takeReceiptMessage)
}
