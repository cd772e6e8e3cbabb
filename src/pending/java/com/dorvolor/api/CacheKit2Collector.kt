/*
 * Reads a Java-serialized list from the user data manager's cache prefs and emits it when
 * non-empty, then runs the loader and emits its result, so each call emits once or twice with the
 * fresh list last.
 */
package com.dorvolor.api

import kotlinx.coroutines.CoroutineScope

// Emits the cached list for [key] if it is not empty, then runs [block], caches a non-empty result and emits it.
@PublishedApi
internal suspend fun <T> collectCacheKit2(
    scope: CoroutineScope,
    key: String,
    block: suspend CoroutineScope.() -> List<T>,
    flow: kotlinx.coroutines.flow.FlowCollector<List<T>>) {
    // Typed Any? because it holds the cached list first and then the block's result, and each use
    // casts it back.
    var data: Any?
    val mmkv = UserDataManager.getInstance().cachePrefs
    val kitData = mmkv.decodeBytes(key)
    data = if (kitData != null) {
        // The use block closes the stream even if readObject or the cast throws, and such a throw
        // ends the call before block runs.
        java.io.ObjectInputStream(java.io.ByteArrayInputStream(kitData)).use { it.readObject() as MutableList<T> }
    } else {
        null
    }

    android.util.Log.d("cacheKit", "--------get---------->${data}")
    if (data != null && (data as List<T>).isNotEmpty()) {
        flow.emit(data as List<T>) // 发送缓存数据
    }
    data = block.invoke(scope)
    android.util.Log.d("cacheKit", "--------put---------->${data}")

    // An empty result is not written, so an older non-empty entry stays, though the empty list is
    // still emitted.
    if ((data as List<T>).isNotEmpty()) {
        java.io.ByteArrayOutputStream().apply{
            java.io.ObjectOutputStream(this).use {
                it.writeObject(data)
                it.flush()
            }
            // The bytes are taken only after the object stream is flushed and closed.
            mmkv.n(key,this.toByteArray())
        }
    }
    flow.emit(data as List<T>) // 发送最终数据
}
