/*
 * Reacts to the system headset plug broadcast by picking a PlayerModeManager play mode and
 * applying it at once.
 */
package com.dorvolor.av.lib

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class HeadsetPlugReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        if (Intent.ACTION_HEADSET_PLUG == action) {
            // A missing extra falls back to 0 and is handled as an unplug. Any value other than 0
            // or 1 leaves the mode untouched.
            val state = intent?.getIntExtra("state", 0)
            if (state == 1) {
                // 耳机已连接
                PlayerModeManager.playMode = PlayerModeManager.PlayMode.Headset
                PlayerModeManager.applyMode()
            } else if (state == 0) {
                // 耳机已断开
                PlayerModeManager.playMode =
                    if (PlayerModeManager.isSpeakerOn()) {
                        PlayerModeManager.PlayMode.Speaker
                    } else {
                        PlayerModeManager.PlayMode.Receiver
                    }
                PlayerModeManager.applyMode()
            }
        }
    }
}
