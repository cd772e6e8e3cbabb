/*
 * Logs a fetch marker, then runs the block and returns its result unchanged.
 */
package com.dorvolor.api

import android.util.Log
import app.ApiResult as Resource
import kotlinx.coroutines.CoroutineScope

suspend fun <T> CoroutineScope.peopleNearbyFetch4(block: suspend CoroutineScope.() -> Resource<T>): Resource<T> {
    Log.d("fetch", "--------fetch---------->")
    return block()
}
