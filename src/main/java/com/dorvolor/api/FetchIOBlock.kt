/*
 * Runs the given suspend block directly in the receiver scope.
 */
package com.dorvolor.api

import kotlinx.coroutines.CoroutineScope

internal suspend inline fun CoroutineScope.fetchIOBlock(crossinline block: suspend CoroutineScope.() -> Any?) =
    block()
