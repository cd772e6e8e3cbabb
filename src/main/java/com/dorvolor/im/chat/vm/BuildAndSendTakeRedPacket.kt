/*
 * Sends a take-red-packet notice into a conversation: a TakeRedPacketMessage built from the passed
 * ids, names and type, plus display text formatted from the string_take_kese_tips template with
 * the sender's name. The template comes from resources for the stored language when one is cached,
 * and from the app's defaults otherwise.
 */
package com.dorvolor.im.chat.vm

import app.language.LanguageHelper
import com.blankj.utilcode.util.Utils
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.extension.sendTakeRedPacket
import com.dorvolor.im.android.sdk.message.TakeRedPacketMessage
import com.dorvolor.im.sdk.message.TmmConversation
import com.dorvolor.im.setting.LanguageVo
import java.io.ByteArrayInputStream
import java.io.ObjectInputStream
import java.util.Locale

suspend fun buildAndSendTakeRedPacket(
    conversation: TmmConversation,
    id: String,
    senderId: String,
    senderName: String,
    takerId: String,
    takerName: String,
    type: Int,
) {
    val takeRedPacketMessage = TakeRedPacketMessage(
        _id = id,
        senderId = senderId,
        senderName = senderName,
        takerId = takerId,
        takerName = takerName,
        type = type
    )
    // The stored language setting is a serialized LanguageVo
    val languageVo =
        UserDataManager.getInstance().cachePrefs.decodeBytes("language")?.let { bytes ->
            ByteArrayInputStream(bytes).use { byteStream ->
                ObjectInputStream(byteStream).use { objectStream -> objectStream.readObject() as LanguageVo }
            }
        }
    val language = languageVo?.let { LanguageHelper.INSTANCE.createLocalizedResources(Utils.getApp(), Locale(languageVo.id, languageVo.country)) }
    // String.format inserts senderName at the template's format specifier and ignores any
    // arguments beyond its specifiers; number and date formatting uses the default Locale, not the
    // stored language.
    val content = String.format(language?.getString(R.string.string_take_kese_tips) ?: Utils.getApp().getString(R.string.string_take_kese_tips), senderName)
    sendTakeRedPacket(conversation, content, takeRedPacketMessage)
}
