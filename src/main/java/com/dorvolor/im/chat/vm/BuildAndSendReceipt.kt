/*
 * Sends a receipt built from a ReceiptMessageEvent into a conversation. A stored language choice
 * selects localized resources for the bracketed label, and the app's own resources supply the
 * label when no choice is stored. The event's fields become a ReceiptMessage, which is sent
 * together with that label.
 */
package com.dorvolor.im.chat.vm

import app.language.LanguageHelper
import com.blankj.utilcode.util.Utils
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.extension.sendReceipt
import com.dorvolor.im.android.sdk.message.ReceiptMessage
import com.dorvolor.im.chat.event.ReceiptMessageEvent
import com.dorvolor.im.sdk.message.TmmConversation
import com.dorvolor.im.setting.LanguageVo
import java.io.ByteArrayInputStream
import java.io.ObjectInputStream
import java.util.Locale

suspend fun buildAndSendReceipt(
    conversation: TmmConversation,
    event: ReceiptMessageEvent
) {
    // The stored language setting is a serialized LanguageVo
    val languageVo =
        UserDataManager.getInstance().cachePrefs.decodeBytes("language")?.let { bytes ->
            ByteArrayInputStream(bytes).use { byteStream ->
                ObjectInputStream(byteStream).use { objectStream -> objectStream.readObject() as LanguageVo }
            }
        }
    // With no stored bytes, language stays null; LanguageVo.id fills the Locale language and
    // country fills its region.
    val language = languageVo?.let { LanguageHelper.INSTANCE.createLocalizedResources(Utils.getApp(), Locale(languageVo.id, languageVo.country)) }
    val receiptStr = "[${language?.getString(R.string.receive_split_bill) ?: Utils.getApp().getString(R.string.receive_split_bill)}]"
    // id, money, unitPrice and uids go through !!, so a null in any of them throws
    // NullPointerException before anything is sent; null entries inside uids are dropped.
    val receiptMessage = ReceiptMessage(
        _id = event.id!!,
        text = event.remark,
        money = event.money!!,
        unitPrice = event.unitPrice!!,
        uids = event.uids!!.filterNotNull()
    )
    sendReceipt(conversation, receiptStr, receiptMessage)
}
