/*
 * Logs a debug marker and runs block in the calling coroutine; return@run passes its nullable
 * result out.
 */
package com.dorvolor.api

import android.util.Log
import kotlinx.coroutines.CoroutineScope

/**
 * 请求接口作为响应内容返回
 */
suspend fun <T : Any> CoroutineScope.fetchMoment6(
    block: suspend CoroutineScope.() -> T?
): T? = run {
    Log.d("fetch", "--------fetch---------->")
    return@run block()
}
