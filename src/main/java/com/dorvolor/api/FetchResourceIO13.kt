/*
 * Logs a "fetch" debug line, runs block to get a BaseResponseEntity, and converts that response
 * with toResource.
 */
package com.dorvolor.api

import android.util.Log
import com.dorvolor.api.service.response.BaseResponseEntity
import kotlinx.coroutines.CoroutineScope

/**
 * Exceptions from block skip toResource and reach the caller.
 */
suspend fun CoroutineScope.fetchResourceIO13(block: suspend CoroutineScope.() -> BaseResponseEntity<*>) =
    fetchResourceIO13Log(block).toResource()

private suspend fun CoroutineScope.fetchResourceIO13Log(block: suspend CoroutineScope.() -> BaseResponseEntity<*>): BaseResponseEntity<*> {
    Log.d("fetch", "--------fetch---------->")
    return block()
}
