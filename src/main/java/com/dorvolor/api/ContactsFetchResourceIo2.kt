/*
 * Logs a "fetch" debug marker, runs the block to get a response entity, then converts it.
 */
package com.dorvolor.api

import android.util.Log

import com.dorvolor.api.service.response.BaseResponseEntity

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.contactsFetchResourceIo2(
        block: suspend CoroutineScope.() -> BaseResponseEntity<*>) =
        run {

            Log.d("fetch", "--------fetch---------->")

            // The function returns whatever toResource yields, and any exception from the block
            // propagates uncaught.
            block().toResource()
        }
