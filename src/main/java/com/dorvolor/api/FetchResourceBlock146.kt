/*
 * Logs a debug line, runs the block in this scope, and converts its response entity with
 * toResource.
 */
package com.dorvolor.api

import android.util.Log
import com.dorvolor.api.service.response.BaseResponseEntity
import app.ApiResult as Resource
import kotlinx.coroutines.CoroutineScope

suspend fun <T> CoroutineScope.fetchResourceBlock146(block: suspend CoroutineScope.() -> BaseResponseEntity<T>): Resource<T> {
    Log.d("fetch", "--------fetch---------->")

    return block.invoke(this).toResource()
}
