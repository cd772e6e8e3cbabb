/*
 * Shared payload handling for the St media message types. encode stores content as both searchable
 * and push text, copies the mention data, and writes the attachment as UTF-8 Gson JSON bytes.
 * decode rebuilds them from the payload. Subclasses supply the content type tag and the parcel
 * form, and override the two open properties with their own fields.
 */
package com.dorvolor.im.android.sdk.message

import cn.wildfirechat.message.Message
import cn.wildfirechat.message.MessageContent
import cn.wildfirechat.message.core.MessagePayload
import com.blankj.utilcode.util.GsonUtils
import org.json.JSONObject

abstract class StMediaMessageContent(open var content: String,
                                     open var attachment: Attachment?) : MessageContent() {
    override fun encode(): MessagePayload {
        val payload = MessagePayload()
        payload.searchableContent = content
        payload.pushContent = content
        payload.mentionedType = mentionedType
        payload.mentionedTargets = mentionedTargets
        payload.binaryContent = attachment?.let { GsonUtils.toJson(it).toByteArray(Charsets.UTF_8) }
        return payload
    }

    override fun decode(payload: MessagePayload) {
        // content is non-null, so a missing searchable content becomes an empty string.
        content = payload.searchableContent ?: ""
        mentionedType = payload.mentionedType
        mentionedTargets = payload.mentionedTargets
        payload.binaryContent?.let {
            // The Attachment is rebuilt key by key with org.json opt getters rather than Gson, so
            // missing keys fall back to 0 or "" instead of failing. For example, {"url":"a"}
            // yields type 0, name "", width 0 and size 0. Text that is not valid JSON makes the
            // JSONObject constructor throw.
            val json = JSONObject(String(it, Charsets.UTF_8))
            attachment = Attachment(
                type = json.optInt("type"),
                name = json.optString("name"),
                fileType = json.optString("fileType"),
                url = json.optString("url"),
                videoCover = json.optString("videoCover"),
                width = json.optInt("width"),
                height = json.optInt("height"),
                size = json.optLong("size"),
                filePath = json.optString("filePath"),
                localMessageId = json.optLong("localMessageId"),
            )
        }
    }

    override fun digest(message: Message?): String {
        return content
    }
}
