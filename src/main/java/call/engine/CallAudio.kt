/*
 * Fetches the system audio service from the given context, cast to AudioManager.
 */
package call.engine

import android.content.Context
import android.media.AudioManager

/**
 * The device's audio manager, whose speakerphone and mode route a call's sound.
 */
object CallAudio {
    fun audioManager(context: Context): AudioManager =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
}
