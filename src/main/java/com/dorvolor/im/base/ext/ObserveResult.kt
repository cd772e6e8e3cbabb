/*
 * Holds one success callback and one error callback, both no-ops by default. Each register method
 * replaces the stored callback, so the last one set wins. The JvmName setters avoid a JVM clash
 * with setOnSucceed and setOnError.
 */
package com.dorvolor.im.base.ext

class ObserveResult<T> {
    var onSucceed: ((result: T) -> Unit) = { }
        @JvmName("putOnSucceed") set
    var onError: (() -> Unit) = {}
        @JvmName("putOnError") set

    fun onError(error: () -> Unit) {
        onError = error
    }

    fun onSucceed(succeed: (T) -> Unit) {
        onSucceed = succeed
    }

    fun setOnError(error: () -> Unit) = onError(error)

    fun setOnSucceed(succeed: (T) -> Unit) = onSucceed(succeed)

    fun success(succeed: (T) -> Unit) = onSucceed(succeed)
}
