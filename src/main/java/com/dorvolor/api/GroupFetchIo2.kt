/*
 * Logs a "fetch" debug marker, then runs the block in this scope and returns its result unchanged.
 */
package com.dorvolor.api

import android.util.Log

import kotlinx.coroutines.CoroutineScope

suspend fun <T> CoroutineScope.groupFetchIo2(
        block: suspend CoroutineScope.() -> T) =
        run {

            Log.d("fetch", "--------fetch---------->")

            // The block stays in the caller's coroutine context, since no dispatcher switch
            // happens here.
            block.invoke(this)
        }
