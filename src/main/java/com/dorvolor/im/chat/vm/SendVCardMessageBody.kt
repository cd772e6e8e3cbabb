/*
 * Builds a contact-card message from the given user fields and sends it into the conversation
 * along with a bracketed text label taken from string resources. The label is localized to the
 * language stored in the cache prefs when one is present; otherwise it comes from the app's
 * default resources.
 */
package com.dorvolor.im.chat.vm

import com.blankj.utilcode.util.Utils
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.android.sdk.extension.sendVCard
import com.dorvolor.im.android.sdk.message.VCardMessage
import com.dorvolor.im.sdk.message.TmmConversation
import com.dorvolor.im.setting.LanguageVo
import app.language.LanguageHelper
import java.io.ByteArrayInputStream
import java.io.ObjectInputStream
import java.util.Locale

suspend fun ChatMessageViewModel.sendVCardMessageBody(
    uid: String,
    name: String,
    avatarUrl: String,
    tmmId: String,
    aliasName: String,
    conversation: TmmConversation
) {
    val body = VCardMessage(uid, name, avatarUrl, tmmId, aliasName)

    // Label in the saved app language, if one is stored
    val asset = UserDataManager.getInstance().cachePrefs.decodeBytes("language")
    // Every branch yields the same bracketed label and differs only in which resources supply it.
    // If the stored bytes do not deserialize to a LanguageVo, the exception leaves this function
    // before anything is sent.
    val language = asset?.let {
        val vo = ByteArrayInputStream(asset).use { inVar ->
            ObjectInputStream(inVar).use { arrayOutDs ->
                arrayOutDs.readObject() as LanguageVo
            }
        }
        val context =
            LanguageHelper.INSTANCE.createLocalizedResources(Utils.getApp(), Locale(vo.id, vo.country))
        if (context != null) {
            return@let "[" + context.getString(com.dorvolor.im.R.string.string_contact_card) + "]"
        }
        return@let "[" + Utils.getApp().getString(com.dorvolor.im.R.string.string_contact_card) + "]"
    } ?: ("[" + Utils.getApp().getString(com.dorvolor.im.R.string.string_contact_card) + "]")

    sendVCard(conversation, language, body)
}
