package com.dorvolor.api

import android.util.Log
import app.ApiResponse
import com.dorvolor.api.service.response.BaseResponseEntity
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.fetchResourceIo1(
    block: suspend CoroutineScope.() -> BaseResponseEntity<*>
): ApiResponse<Any> = run {
    // Logged before the request, so the line appears even when block throws.
    Log.d("fetch", "--------fetch---------->")
    toResource(block())
}
