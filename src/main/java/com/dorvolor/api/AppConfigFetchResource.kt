/*
 * Runs a suspending request block in the caller's scope, logs a marker, then converts the response
 * entity via toResource.
 */
package com.dorvolor.api

import android.util.Log
import com.dorvolor.api.service.response.BaseResponseEntity
import app.ApiResult as Resource
import kotlinx.coroutines.CoroutineScope

suspend fun <T> CoroutineScope.appConfigFetchResource(block: suspend CoroutineScope.() -> BaseResponseEntity<T?>): Resource<T?> {
    Log.d("fetch", "--------fetch---------->")
    val response = block()
    return response.toResource()
}
