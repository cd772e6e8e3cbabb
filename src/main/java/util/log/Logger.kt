/*
 * Routes the app's logging calls to Timber: d and debug both log at debug level, log at info, and
 * error logs a throwable at error level.
 */
package util.log

import timber.log.Timber

object Logger {
    @JvmStatic
    fun d(message: String?) = Timber.d(message)

    @JvmStatic
    fun debug(message: String?) = Timber.d(message)

    @JvmStatic
    fun log(message: String?) = Timber.i(message)

    @JvmStatic
    fun error(e: Throwable?) = Timber.e(e)
}
