/*
 * Posts work to the main thread from any thread through one handler bound to the main looper.
 */
package lib.common.android.util

import android.os.Handler
import android.os.Looper

/**
 * Runs work on the main thread.
 */
object HandlerUtils {

    /**
     * Bound to the main looper when the object is first used, so tasks run on the main thread
     * whichever thread posts them; postDelayed returns false when that looper is quitting and the
     * task was not queued.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Runs the task on the main thread after delayMillis.
     */
    @JvmStatic
    fun postDelayed(task: Runnable, delayMillis: Long): Boolean = mainHandler.postDelayed(task, delayMillis)
}
