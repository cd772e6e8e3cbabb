/*
 * Runs a suspend block in the receiver scope, logging any thrown Exception and returning null
 * instead.
 */
package com.dorvolor.api

import android.util.Log
import kotlinx.coroutines.CoroutineScope

/**
 * 这个是封装 IO 异常
 */
internal suspend inline fun CoroutineScope.fetchIOCatchingBlock(crossinline block: suspend CoroutineScope.() -> Any?): Any? =
    try {
        block.invoke(this)
    } catch (e: Exception) {
        Log.d("fetch", e.message ?: "")
        e.printStackTrace()
        null
    }
