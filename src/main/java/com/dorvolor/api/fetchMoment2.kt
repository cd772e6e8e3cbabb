/*
 * Logs a debug marker, then runs block in the calling coroutine and returns its nullable result
 * unchanged.
 */
package com.dorvolor.api

import android.util.Log
import kotlinx.coroutines.CoroutineScope

/**
 * 请求接口作为响应内容返回
 */
suspend fun <T : Any> CoroutineScope.fetchMoment2(
    block: suspend CoroutineScope.() -> T?
): T? {
    Log.d("fetch", "--------fetch---------->")
    return block()
}
