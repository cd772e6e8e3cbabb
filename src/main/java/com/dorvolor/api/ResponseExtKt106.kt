/*
 * Logs a debug marker, awaits the block's BaseResponseEntity, and returns the toResource result.
 */
package com.dorvolor.api

import android.util.Log
import com.dorvolor.api.service.response.BaseResponseEntity
import kotlinx.coroutines.CoroutineScope

/**
 * 网络请求异步包装　IO异步
 */
suspend fun <T> CoroutineScope.fetchIO106(block: suspend CoroutineScope.() -> BaseResponseEntity<T>): Any? {
    Log.d("fetch", "--------fetch---------->")
    // A failing block throws here before toResource runs.
    val response = block()
    return response.toResource()
}
