/*
 * Builds cold flows that, on each collection, run the collectors' cache-then-load steps on the IO
 * dispatcher.
 */
package com.dorvolor.api

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import java.io.Serializable

inline fun <reified T : Serializable> cacheKit(
    key: String,
    noinline block: suspend CoroutineScope.() -> T?,
): Flow<T?> = flow {
    withContext(Dispatchers.IO) {
        // this is the withContext scope, which becomes the block's receiver, and this@flow
        // collects both emissions.
        collectCacheKit(this, key, block, this@flow)
    }
}

/**
 * T is unbounded here, so writeObject throws if the list or its elements are not serializable.
 */
inline fun <T> cacheKit2(
    key: String,
    noinline block: suspend CoroutineScope.() -> List<T>,
): Flow<List<T>> = flow {
    withContext(Dispatchers.IO) {
        collectCacheKit2(this, key, block, this@flow)
    }
}
