/*
 * Owns the incoming ringtone player and vibration, plus the OutgoingRinger tone, all behind one
 * lazily created instance. start replaces any incoming sound. play replaces the outgoing tone and
 * times a busy tone on a main-thread Handler. silence and stop tear things down in two levels, and
 * only stop also cancels the busy timer. stop(false) leaves the caller's tone running.
 */
package app.core.engine.audio.ringer

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import com.blankj.utilcode.util.Utils
import com.dorvolor.av.lib.audio.OutgoingRinger
import timber.log.Timber

/**
 * The call sounds: the ringtone (and vibration) of an incoming call, and the tones the caller
 * hears (ringing, busy).
 */
class Ringer private constructor(private val context: Context) {

    private val outgoingRinger = OutgoingRinger()
    private val handler = Handler(Looper.getMainLooper())
    private val stopBusy = Runnable { outgoingRinger.stop() }
    private var outgoingType: OutgoingRinger.Type? = null
    private var player: MediaPlayer? = null
    private var vibrating = false

    /**
     * Plays the ringtone at uri on a loop, unless the ringer is in silent mode; vibrates too when
     * vibrate is set or the ringer is in vibrate mode.
     */
    fun start(uri: Uri, vibrate: Boolean) {
        // A previous ringtone and vibration are released first, so repeated calls never leave two
        // players running; outgoing tones are kept.
        stop(false)
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val mode = audioManager.ringerMode
        // Sound plays only in normal mode; silent and vibrate modes get no player.
        if (mode == AudioManager.RINGER_MODE_NORMAL) {
            try {
                player = MediaPlayer().apply {
                    setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build()
                    )
                    setDataSource(context, uri)
                    isLooping = true
                    prepare()
                    start()
                }
            } catch (e: Exception) {
                // the ringtone is a device resource; without it the call still shows, silently
                Timber.w(e, "cannot play ringtone $uri")
                player?.release()
                player = null
            }
        }
        // Vibrate mode always vibrates; silent mode vibrates only when vibrate is passed.
        if (vibrate || mode == AudioManager.RINGER_MODE_VIBRATE) {
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            if (vibrator != null && vibrator.hasVibrator()) {
                // The pattern is wait, on, off in milliseconds, with repeat index 1: no initial
                // wait, then 1 s on and 1 s off, repeated until cancelled.
                val pattern = longArrayOf(0, 1000, 1000)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createWaveform(pattern, 1))
                } else {
                    @Suppress("DEPRECATION")
                    vibrator.vibrate(pattern, 1)
                }
                // Set only once vibration has started, so stopIncoming cancels the vibrator only
                // for vibration started here.
                vibrating = true
            }
        }
    }

    /**
     * Plays a caller's tone: ringing until stopped, busy for three seconds.
     */
    fun play(type: OutgoingRinger.Type) {
        // Any pending busy stop is cancelled, so an earlier busy timer cannot cut off the tone
        // started now.
        handler.removeCallbacks(stopBusy)
        outgoingType = type
        outgoingRinger.start(type)
        if (type == OutgoingRinger.Type.BUSY) {
            // After 3000 ms on the main thread the tone stops, but outgoingType still reads BUSY.
            handler.postDelayed(stopBusy, 3000)
        }
    }

    /**
     * Stops the incoming ringtone and vibration; with outgoing, also the caller's ringing tone (a
     * busy tone plays to its end).
     */
    fun silence(outgoing: Boolean) {
        stopIncoming()
        // A busy tone is left to its timer; only a ringing tone is stopped here.
        if (outgoing && outgoingType == OutgoingRinger.Type.RINGING) {
            outgoingRinger.stop()
            outgoingType = null
        }
    }

    /**
     * Stops the incoming ringtone and vibration; with outgoing, also every caller's tone.
     */
    fun stop(outgoing: Boolean) {
        stopIncoming()
        if (outgoing) {
            handler.removeCallbacks(stopBusy)
            outgoingRinger.stop()
            outgoingType = null
        }
    }

    private fun stopIncoming() {
        player?.let {
            // stop can throw in a player state that does not allow it; the player is released
            // either way.
            try {
                it.stop()
            } catch (e: IllegalStateException) {
                Timber.w(e)
            }
            it.release()
        }
        player = null
        if (vibrating) {
            (context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.cancel()
            vibrating = false
        }
    }

    companion object {
        private var instance: Ringer? = null

        /**
         * The app's ringer, or null while the app has no context yet.
         */
        @JvmStatic
        fun get(): Ringer? {
            instance?.let { return it }
            // Utils.getApp may throw before the app is set up. null is returned then and nothing
            // is cached, so a later call tries again.
            val app = try {
                Utils.getApp()
            } catch (e: RuntimeException) {
                null
            } ?: return null
            // The application context is used, so the cached instance never holds an Activity.
            return Ringer(app.applicationContext).also { instance = it }
        }
    }
}
