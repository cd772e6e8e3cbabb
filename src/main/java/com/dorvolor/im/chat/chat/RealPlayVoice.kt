/*
 * Plays a message's local voice file, and does nothing when the message has no attachment.
 */
package com.dorvolor.im.chat.chat

import app.chat.model.TmmMessage
import app.utils.VoicePlayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun realPlayVoice(data: TmmMessage, voicePlayer: VoicePlayer) {
    // The path lookup and the start of playback run on the IO dispatcher, off the caller's thread.
    withContext(Dispatchers.IO) {
        data.attachment ?: return@withContext
        val filepath = data.getLocalVoicePath()
        timber.log.Timber.d("====================================>$filepath")
        voicePlayer.play(filepath)
    }
}
