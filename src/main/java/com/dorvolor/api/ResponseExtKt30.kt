/*
 * Logs a debug fetch line, runs the block, and returns the result of calling toResource on the
 * entity it yields.
 */
package com.dorvolor.api

import android.util.Log
import com.dorvolor.api.service.response.BaseResponseEntity
import kotlinx.coroutines.CoroutineScope

internal suspend fun <T> CoroutineScope.fetchResourceBlock30(block: suspend CoroutineScope.() -> BaseResponseEntity<T>): Any? {
    Log.d("fetch", "--------fetch---------->")
    return block().toResource()
}
