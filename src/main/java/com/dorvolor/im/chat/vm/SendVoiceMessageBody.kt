/*
 * Sends a recorded voice file into the conversation as an audio Attachment. It is accompanied by a
 * text label localized to the stored app language when one is saved, and taken from the default
 * resources otherwise. The attachment carries both the local file path and the optional remote
 * url.
 */
package com.dorvolor.im.chat.vm

import com.blankj.utilcode.util.Utils
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.android.sdk.extension.sendVoice
import com.dorvolor.im.android.sdk.extension.durationToWidth
import com.dorvolor.im.android.sdk.message.Attachment
import com.dorvolor.im.android.sdk.message.AttachmentType
import com.dorvolor.im.sdk.message.TmmConversation
import com.dorvolor.im.setting.LanguageVo
import app.language.LanguageHelper
import java.io.ByteArrayInputStream
import java.io.File
import java.io.ObjectInputStream
import java.util.Locale

suspend fun ChatMessageViewModel.sendVoiceMessageBody(
    file: File,
    size: Long,
    url: String?,
    conversation: TmmConversation
) {
    // The remote url takes the fourth positional slot while filePath holds the local file; width
    // carries the duration derived from size, not a pixel width.
    val body = Attachment(
        AttachmentType.AUDIO.ordinal,
        "",
        "fileType",
        url,
        filePath = file.absolutePath,
        width = size.durationToWidth(),
        size = size
    )
    // Label in the saved app language, if one is stored
    val asset = UserDataManager.getInstance().cachePrefs.decodeBytes("language")
    // The stored bytes are read back with Java serialization as a LanguageVo, whose id and country
    // form the Locale. A value of another type makes the cast throw, and the exception leaves this
    // function before sendVoice runs.
    val language = asset?.let {
        val vo = ByteArrayInputStream(asset).use { inVar ->
            ObjectInputStream(inVar).use { arrayOutDs ->
                arrayOutDs.readObject() as LanguageVo
            }
        }
        val context =
            LanguageHelper.INSTANCE.createLocalizedResources(Utils.getApp(), Locale(vo.id, vo.country))
        if (context != null) {
            return@let "[" + context.getString(com.dorvolor.im.R.string.string_voice_txt) + "]"
        }
        return@let "[" + Utils.getApp().getString(com.dorvolor.im.R.string.string_voice_txt) + "]"
    } ?: Utils.getApp().getString(com.dorvolor.im.R.string.string_voice_txt)
    // The current uid from UserDataManager is passed together with the label and the body.
    sendVoice(
        conversation,
        UserDataManager.getInstance().uid,
        language,
        body
    )
}
