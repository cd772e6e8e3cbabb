/*
 * Logs a debug marker, then runs block in the calling coroutine; return@run makes its nullable
 * result the function's value.
 */
package com.dorvolor.api

import android.util.Log
import kotlinx.coroutines.CoroutineScope

/**
 * 请求接口作为响应内容返回
 */
suspend fun <T : Any> CoroutineScope.fetchMoment3(
    block: suspend CoroutineScope.() -> T?
): T? = run {
    Log.d("fetch", "--------fetch---------->")
    return@run block()
}
