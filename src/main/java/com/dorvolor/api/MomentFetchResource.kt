package com.dorvolor.api

import android.util.Log
import app.ApiResponse
import com.dorvolor.api.service.response.BaseResponseEntity
import kotlinx.coroutines.CoroutineScope

suspend inline fun <reified T> CoroutineScope.momentFetchResource(noinline block: suspend CoroutineScope.() -> BaseResponseEntity<T>): ApiResponse<T> {
    // Logs once per call; toResult decides how the response becomes an ApiResponse.
    Log.d("fetch", "--------fetch---------->")
    return block().let {
        return it.toResult()
    }
}
