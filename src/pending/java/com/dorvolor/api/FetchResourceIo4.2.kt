package com.dorvolor.api

import android.util.Log
import com.dorvolor.api.service.response.BaseResponseEntity
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.fetchResourceIo4(
    block: suspend CoroutineScope.() -> BaseResponseEntity<*>
) = run {
    // Logged before block runs, so failed calls are logged as well.
    Log.d("fetch", "--------fetch---------->")
    toResource(block())
}
