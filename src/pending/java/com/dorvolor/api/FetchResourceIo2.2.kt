package com.dorvolor.api

import android.util.Log
import app.ApiResponse
import com.dorvolor.api.service.response.BaseResponseEntity
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.fetchResourceIo2(
    block: suspend CoroutineScope.() -> BaseResponseEntity<*>
): ApiResponse<Any> = run {
    Log.d("fetch", "--------fetch---------->")
    toResource(block())
}
