package com.dorvolor.api

import android.util.Log
import com.dorvolor.api.service.response.BaseResponseEntity
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.fetchResourceIo3(
    block: suspend CoroutineScope.() -> BaseResponseEntity<*>
) = run {
    Log.d("fetch", "--------fetch---------->")
    toResource(block())
}
