/*
 * Logs a debug marker, runs block in the calling coroutine, and returns its nullable result
 * through return@run.
 */
package com.dorvolor.api

import android.util.Log
import kotlinx.coroutines.CoroutineScope

/**
 * 请求接口作为响应内容返回
 */
suspend fun <T : Any> CoroutineScope.fetchMoment7(
    block: suspend CoroutineScope.() -> T?
): T? = run {
    Log.d("fetch", "--------fetch---------->")
    return@run block()
}
