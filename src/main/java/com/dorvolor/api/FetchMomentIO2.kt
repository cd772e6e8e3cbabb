/*
 * Same shape: logs one debug marker, then returns whatever the suspend block yields.
 */
package com.dorvolor.api

import android.util.Log
import kotlinx.coroutines.CoroutineScope

suspend fun <T> CoroutineScope.fetchMomentIO2(
    block: suspend CoroutineScope.() -> T,
): T {
    Log.d("fetch", "--------fetch---------->")
    return block()
}
