/*
 * Plays one call-progress tone at a time on the voice-call stream. start stops any tone already
 * playing before it makes a new generator, and stop releases that generator.
 */
package com.dorvolor.av.lib.audio

import android.media.AudioManager
import android.media.ToneGenerator
import timber.log.Timber

/**
 * The tones the caller hears: ringing while the call is offered, busy when it is declined.
 */
class OutgoingRinger {

    enum class Type {
        RINGING, BUSY
    }

    private var toneGenerator: ToneGenerator? = null

    fun start(type: Type) {
        stop()
        val tone = when (type) {
            Type.RINGING -> ToneGenerator.TONE_SUP_RINGTONE
            Type.BUSY -> ToneGenerator.TONE_SUP_BUSY
        }
        try {
            // Volume 80 on ToneGenerator's 0 to 100 scale; the tone keeps playing until stop is
            // called.
            toneGenerator = ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80).also { it.startTone(tone) }
        } catch (e: RuntimeException) {
            // the tone generator is a shared device resource; without one the call goes on silent
            Timber.w(e, "no tone generator")
        }
    }

    fun stop() {
        toneGenerator?.let {
            it.stopTone()
            it.release()
        }
        // Set to null so that a later stop does nothing.
        toneGenerator = null
    }
}
