/*
 * Logs a fetch marker and passes through the block's list response, with no paging or conversion.
 */
package com.dorvolor.api

import android.util.Log
import app.ApiResponse
import kotlinx.coroutines.CoroutineScope

suspend fun <T> CoroutineScope.peopleNearbyFetch6(block: suspend CoroutineScope.() -> ApiResponse<List<T>?>): ApiResponse<List<T>?> {
    Log.d("fetch", "--------fetch---------->")
    return block()
}
