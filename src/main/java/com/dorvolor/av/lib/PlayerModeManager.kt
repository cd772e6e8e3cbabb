/*
 * Holds the current audio output choice for calls and pushes it into the system AudioManager
 * obtained through CallAudio. Callers set playMode and then call applyMode, which is what the
 * headset receiver does. isSpeakerOn reads the stored preference used to choose between speaker
 * and receiver.
 */
package com.dorvolor.av.lib

import android.media.AudioManager

import androidx.preference.PreferenceManager

import com.blankj.utilcode.util.Utils
import call.engine.CallAudio

object PlayerModeManager {

    enum class PlayMode {
        // 扬声器
        Speaker,

        // 耳机
        Headset,

        // 听筒
        Receiver
    }

    /**
     * Starts as Speaker. A change takes effect only when applyMode runs.
     */
    internal var playMode: PlayMode = PlayMode.Speaker

    private var initialized: Boolean = false

    private lateinit var audioManager: AudioManager

    /**
     * Obtains the audio manager on first use, then applies the current playMode.
     */
    internal fun applyMode() {
        if (!initialized) {
            audioManager = CallAudio.audioManager(Utils.getApp())
            initialized = true
        }

        when (playMode) {
            PlayMode.Receiver -> {
                applyReceiverMode()
            }
            PlayMode.Speaker -> {
                applySpeakerMode()
            }
            PlayMode.Headset -> {
                applyHeadsetMode()
            }
        }
    }

    /**
     * Uses the cached audioManager, so applyMode must have set it first. Unlike the other two
     * modes, it leaves the audio mode as it is.
     */
    private fun applyHeadsetMode() {
        audioManager.isSpeakerphoneOn = false
    }

    private fun applyReceiverMode() {
        CallAudio.audioManager(Utils.getApp()).apply {
            isSpeakerphoneOn = false
            mode = AudioManager.MODE_IN_COMMUNICATION
        }
    }

    private fun applySpeakerMode() {
        CallAudio.audioManager(Utils.getApp()).apply {
            mode = AudioManager.MODE_NORMAL
            isSpeakerphoneOn = true
        }
    }

    /**
     * Returns false when the "audio_play_is_speaker_on" preference was never stored.
     */
    fun isSpeakerOn(): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(Utils.getApp()).getBoolean("audio_play_is_speaker_on", false)
    }
}
