/*
 * Logs a debug marker, suspends on the block's response, and returns its toResource conversion.
 */
package com.dorvolor.api

import android.util.Log
import com.dorvolor.api.service.response.BaseResponseEntity
import kotlinx.coroutines.CoroutineScope

/**
 * 网络请求异步包装　IO异步
 */
suspend fun <T> CoroutineScope.fetchIO11(block: suspend CoroutineScope.() -> BaseResponseEntity<T>): Any? {
    Log.d("fetch", "--------fetch---------->")
    // An exception from the block propagates past the conversion.
    val response = block()
    return response.toResource()
}
