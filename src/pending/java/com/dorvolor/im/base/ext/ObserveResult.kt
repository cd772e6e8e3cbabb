package com.dorvolor.im.base.ext

/**
 * Both handlers default to no-ops, so firing one before registration does nothing.
 */
class ObserveResult<T> {
    var onSucceed: ((result: T) -> Unit) = { }
    var onError: (() -> Unit) = {}

    /**
     * Replaces any earlier handler; only the last one registered runs.
     */
    fun onError(error: () -> Unit) {
        onError = error
    }

    fun onSucceed(succeed: (T) -> Unit) {
        onSucceed = succeed
    }
}
