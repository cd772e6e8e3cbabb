/*
 * Logs a debug marker, then runs the login request block in the calling coroutine and converts its
 * response through toResource.
 */
package com.dorvolor.api

import android.util.Log
import com.dorvolor.api.entity.me.UserEntity as Login
import com.dorvolor.api.service.response.BaseResponseEntity
import app.ApiResult as Resource
import kotlinx.coroutines.CoroutineScope

/**
 * 请求接口，并将响应转换为Resource返回
 */
suspend fun CoroutineScope.fetchLoginResource2(
    block: suspend CoroutineScope.() -> BaseResponseEntity<Login>
): Resource<Login>?  {
    Log.d("fetch", "--------fetch---------->")
    // Exceptions thrown by block are not caught here.
    return block().toResource()
}
