/*
 * Turns recorder events from ChatInputView into actions on ChatActivity. A finished recording is
 * normally sent at once as voice. When re-translation is asked for, the file path goes to a
 * VoiceTranslateBottomDialog instead, and its two callbacks send either voice or text. Start and
 * cancel need no action. A missing microphone permission leads to a request with an explanation
 * string.
 */
package com.dorvolor.im.chat.chat

import com.blankj.utilcode.constant.PermissionConstants
import com.dorvolor.im.R
import com.dorvolor.im.chat.component.ChatInputView
import com.dorvolor.im.translate.VoiceTranslateBottomDialog
import app.ui.ext.requestPermission
import java.io.File

class ChatActivityInputListener(private val activity: ChatActivity) : ChatInputView.RecorderListener {
    override fun onRecorderStarted() {
    }

    override fun onRecorderFinished(elapsedTime: Long, file: File, needReTranslate: Boolean) {
        // With re-translation, nothing is sent here; the dialog's callbacks decide whether voice
        // or text goes out.
        if (needReTranslate) {
            val dialog = VoiceTranslateBottomDialog.newInstance(
                activity.supportFragmentManager,
                file.absolutePath
            )
            dialog.setVoiceCallback {
                // Sends the original recording together with the value the dialog hands back.
                activity.sendVoiceMessage(elapsedTime, file, it)
            }
            dialog.setTextCallback {
                // Sends only the text from the dialog, not the recording.
                activity.sendTextMessage(it)
            }

        } else {
            // Without re-translation the recorded file is sent directly as voice.
            activity.sendVoiceMessage(elapsedTime, file)
        }
    }

    override fun onRecorderCancelled() {
    }

    override fun onRecorderPermissionRequired() {
        // The trailing lambda is empty, so this listener takes no further step once the request is
        // answered.
        activity.requestPermission(
            PermissionConstants.getPermissions(PermissionConstants.MICROPHONE),
            activity.getString(R.string.prompt_permission_recording)
        ) {
        }
    }
}
