/*
 * Logs a debug marker, then runs the block in the caller's scope and returns whatever it produces.
 */
package com.dorvolor.api

import android.util.Log
import kotlinx.coroutines.CoroutineScope

suspend fun <T> CoroutineScope.fetchSettingIO(
    block: suspend CoroutineScope.() -> T
    ): T {
    Log.d("fetch","--------fetch---------->")
    return block()
}
