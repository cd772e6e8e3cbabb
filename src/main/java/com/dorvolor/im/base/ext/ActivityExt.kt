/*
 * Coroutine helpers. Both runIO versions launch a new coroutine, run the block on the IO
 * dispatcher and return its Job. runUI suspends the caller while the block runs on the Main
 * dispatcher, then returns the block's value.
 */
package com.dorvolor.im.base.ext

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

inline fun CoroutineScope.runIO(crossinline block: suspend CoroutineScope.() -> Unit) =
    launch {
        withContext(Dispatchers.IO) {
            block()
        }
    }

suspend inline fun <T> CoroutineScope.runUI(crossinline block: suspend CoroutineScope.() -> T) =
    withContext(Dispatchers.Main) {
        block()
    }

/**
 * Launched in the owner's lifecycleScope, so the work is cancelled when that lifecycle is
 * destroyed.
 */
inline fun LifecycleOwner.runIO(crossinline block: suspend CoroutineScope.() -> Unit) =
    lifecycleScope.launch {
        withContext(Dispatchers.IO) {
            block()
        }
    }
