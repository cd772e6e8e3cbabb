/*
 * Runs a request on the IO dispatcher after a debug log, then converts the returned response
 * entity through toResource.
 */
package com.dorvolor.api

import android.util.Log
import com.dorvolor.api.service.response.BaseResponseEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * @Description 请求数据
 */
suspend fun <T> CoroutineScope.fetchResourceIo(
    block: suspend CoroutineScope.() -> BaseResponseEntity<T>,
) = withContext(Dispatchers.IO) {
    Log.d("fetch", "--------fetch---------->")
    block().toResource<T>()
}
