/*
 * Logs a debug marker, runs the block once, and converts the returned BaseResponseEntity into an
 * ApiResult through toResource. The public function only delegates to the private helper.
 */
package com.dorvolor.api

import android.util.Log
import com.dorvolor.api.service.response.BaseResponseEntity
import app.ApiResult as Resource
import kotlinx.coroutines.CoroutineScope

suspend fun < T > CoroutineScope.fetchResourceIO(
    block: suspend CoroutineScope.() -> BaseResponseEntity<T>
) = fetchResourceBlockResult(block)

private suspend fun <T> CoroutineScope.fetchResourceBlockResult(
    block: suspend CoroutineScope.() -> BaseResponseEntity<T>
): Resource<T> {
    Log.d("fetch", "--------fetch---------->")
    return block().toResource()
}
