/*
 * Does the same cache-then-load sequence for one Serializable value: a stored object is emitted
 * first when present, then the block's result is serialized under the key and emitted even when
 * null.
 */
package com.dorvolor.api

import kotlinx.coroutines.CoroutineScope

// Emits the cached value for [key] if there is one, then runs [block], caches its result and emits it.
@PublishedApi
internal suspend inline fun <reified T : java.io.Serializable> collectCacheKit(
    scope: CoroutineScope,
    key: String,
    noinline block: suspend CoroutineScope.() -> T?,
    flow: kotlinx.coroutines.flow.FlowCollector<T?>
) {
    var data: T? = null
    val mmkv = UserDataManager.getInstance().cachePrefs
    val kitData = mmkv.decodeBytes(key)
    if (kitData != null) {
        // Because the function is inline and T is reified, this cast is checked at runtime, and a
        // mismatch throws before block runs.
        java.io.ObjectInputStream(java.io.ByteArrayInputStream(kitData)).use { data = it.readObject() as T }
    }

    android.util.Log.d("cacheKit", "--------get---------->$data")
    if (data != null) {
        flow.emit(data)
    }
    data = block.invoke(scope)
    // A null result is not serialized or written, so any previous entry stays, but null is still
    // emitted below.
    if (data != null) {
        val bo = java.io.ByteArrayOutputStream()

        java.io.ObjectOutputStream(bo).use {
            it.writeObject(data)
            it.flush()
        }
        mmkv.n(key, bo.toByteArray())
        android.util.Log.d("cacheKit", "--------put---------->$data")
    }
    flow.emit(data)
}
