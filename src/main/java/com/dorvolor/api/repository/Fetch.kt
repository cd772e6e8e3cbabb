/*
 * withContext returns the caller to its own dispatcher after the block, and each call writes one
 * debug log line under the tag fetch.
 */
package com.dorvolor.api.repository

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs a repository request on the IO dispatcher and hands back whatever the block returns;
 * exceptions reach the caller.
 */
internal suspend fun <T> fetch(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.IO) {
    Log.d("fetch", "--------fetch---------->")
    block()
}
