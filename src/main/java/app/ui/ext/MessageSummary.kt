/*
 * Maps an integer message type to a short bracketed label for previews, built from a string
 * resource. Two overloads share most codes. The three-argument one also handles 1007 by reading
 * the call record from the message content, and returns defaultText for unknown codes. The
 * two-argument one returns its nullable default for unknown codes and for 1007. summarizeSimple
 * forwards to the two-argument form.
 */
package app.ui.ext

import android.content.res.Resources
import cn.wildfirechat.message.Message
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.message.CallRecords
import com.dorvolor.im.android.sdk.message.CallTextMessageContent

/**
 * 摘要的传声筒
 */
fun Int.summarize(resources: Resources, message: Message, defaultText: String): String =
    when (this) {
        // 1001 and 1014 share the gift label; the comma after 1014 is a trailing comma that Kotlin
        // allows in when conditions.
        1001,
        1014,
        -> "[${resources.getString(R.string.string_im_gift)}]"
        1004 -> "[${resources.getString(R.string.string_im_split_bill)}]"
        1015 -> "[${resources.getString(R.string.string_mini_programs)}]"
        4001 -> "[${resources.getString(R.string.name_moments)}]"
        4002 -> "[${resources.getString(R.string.discover_nearby)}]"
        1006 -> "[${resources.getString(R.string.string_contact_card)}]"

        1007 -> {
            // The cast throws if a 1007 message carries other content. A voice call type gets the
            // voice label and any other type the video-call label. A null callRecords gives an
            // empty string, not defaultText.
            val content = message.content as CallTextMessageContent
            val voiceOrVideo: String
            val callRecords = content.callRecords
            if (callRecords != null) {
                voiceOrVideo = if (callRecords.callType == CallRecords.CallType.VOICE.value) {
                    "[${resources.getString(R.string.string_im_voice)}]"
                } else {
                    "[${resources.getString(R.string.string_im_video_call)}]"
                }
                voiceOrVideo
            } else ""
        }

        1008 -> "[${resources.getString(R.string.string_im_pic)}]"
        1009 -> "[${resources.getString(R.string.string_im_video)}]"
        1010 -> "[${resources.getString(R.string.string_im_file)}]"
        1011 -> "[${resources.getString(R.string.string_im_voice_label)}]"
        1012 -> "[${resources.getString(R.string.string_im_location)}]"
        else -> defaultText
    }
/**
 * 1007 has no branch here, so it falls to default, which may be null.
 */
fun Int.summarize(resources: Resources, default: String?): String? =
    when (this) {
        1001,
        1014,
        -> "[${resources.getString(R.string.string_im_gift)}]"

        1004 -> "[${resources.getString(R.string.string_im_split_bill)}]"
        1006 -> "[${resources.getString(R.string.string_contact_card)}]"
        1015 -> "[${resources.getString(R.string.string_mini_programs)}]"
        4001 -> "[${resources.getString(R.string.name_moments)}]"
        4002 -> "[${resources.getString(R.string.discover_nearby)}]"
        1008 -> "[${resources.getString(R.string.string_im_pic)}]"
        1009 -> "[${resources.getString(R.string.string_im_video)}]"
        1010 -> "[${resources.getString(R.string.string_im_file)}]"
        1011 -> "[${resources.getString(R.string.string_im_voice_label)}]"
        1012 -> "[${resources.getString(R.string.string_im_location)}]"
        else -> default
    }

/**
 * Same result as the two-argument summarize for every code.
 */
fun Int.summarizeSimple(resources: Resources, default: String?): String? = summarize(resources, default)
