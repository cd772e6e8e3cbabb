/*
 * Switches to Dispatchers.IO and passes the key, block and receiving FlowCollector to
 * cacheKit2Inner.
 */
package com.dorvolor.api

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

/**
 * block is noinline because it is passed on as a value rather than called here.
 */
internal suspend inline fun FlowCollector<Any?>.cacheKit2Block(
  key: String,
  noinline block: suspend CoroutineScope.() -> Any?,
) {
  withContext(Dispatchers.IO) {
    cacheKit2Inner(
      key,
      block,
      this@cacheKit2Block,
    )
  }
}
