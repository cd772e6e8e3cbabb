/*
 * Carries a CallSession as message content. encode() stores the call id as the plain content and
 * writes all four session fields as UTF-8 JSON into binaryContent under the keys cid, rid, type
 * and c. decode() reads those same keys back into a new session. For Parcel transport, a presence
 * flag goes before the session so a null session survives.
 */
package com.dorvolor.im.android.sdk.call

import android.os.Parcel
import android.os.Parcelable
import cn.wildfirechat.message.Message
import cn.wildfirechat.message.MessageContent
import cn.wildfirechat.message.core.ContentTag
import cn.wildfirechat.message.core.MessagePayload
import cn.wildfirechat.message.core.PersistFlag

@ContentTag(flag = PersistFlag.No_Persist, type = 2016)
public class CallMessageContent : MessageContent {

    public var session: CallSession? = null

    public constructor() : super()

    public constructor(session: CallSession?) : super() {
        this.session = session
    }

    override fun decode(payload: MessagePayload?) {
        try {
            // A null payload or null binaryContent leaves session unchanged.
            val jsonStr = payload?.binaryContent?.let { String(it, Charsets.UTF_8) }
            jsonStr?.let {
                val jsonObject = org.json.JSONObject(it)
                // Missing keys fall back to "" or 0, so a body of {} decodes to CallSession("",
                // "", 0, 0).
                val cid = jsonObject.optString("cid", "")
                val rid = jsonObject.optString("rid", "")
                val type = jsonObject.optInt("type", 0)
                val command = jsonObject.optInt("c", 0)
                session = CallSession(cid, rid, type, command)
            }
        } catch (e: org.json.JSONException) {
            e.printStackTrace()
        }
    }

    override fun encode(): MessagePayload {
        val payload = MessagePayload()
        payload.content = session?.callId

        try {
            val repJsonObject = org.json.JSONObject()
            // org.json drops a key whose value is null, so a null session encodes as {} and
            // decodes to the defaults above.
            repJsonObject.put("cid", session?.callId)
            repJsonObject.put("rid", session?.channelId)
            repJsonObject.put("type", session?.callType)
            repJsonObject.put("c", session?.command)
            payload.binaryContent = repJsonObject.toString().toByteArray(Charsets.UTF_8)
        } catch (e: org.json.JSONException) {
            e.printStackTrace()
        }

        return payload
    }

    override fun digest(message: Message?): String {
        return ""
    }

    /**
     * Flag 1 is followed by the session fields, while flag 0 stands alone. createFromParcel reads
     * the flag first, so the two orders must stay in step.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (session != null) {
            parcel.writeInt(1)
            session!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    public companion object CREATOR : Parcelable.Creator<CallMessageContent> {
        override fun createFromParcel(source: Parcel): CallMessageContent {
            return CallMessageContent(
                if (source.readInt() != 0) CallSession.CREATOR.createFromParcel(source) else null
            )
        }

        override fun newArray(size: Int): Array<CallMessageContent?> {
            return arrayOfNulls(size)
        }
    }
}
