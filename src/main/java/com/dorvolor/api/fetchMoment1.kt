/*
 * Logs a debug marker, then runs block in the calling coroutine and returns its result, null
 * included.
 */
package com.dorvolor.api

import android.util.Log
import kotlinx.coroutines.CoroutineScope

/**
 * 请求接口作为响应内容返回
 */
suspend fun <T : Any> CoroutineScope.fetchMoment1(
    block: suspend CoroutineScope.() -> T?
): T? {
    Log.d("fetch", "--------fetch---------->")
    return block()
}
