/*
 * Holds pagination event callbacks, each initialised to a no-op lambda, so invoking one before
 * assignment does nothing.
 */
package com.dorvolor.api

class Pagination<T> {
    var onLoadMore: ((T) -> Unit) = {}
    var onRefresh: ((T) -> Unit) = {}
    var onEnd: (() -> Unit) = {}
    var onEmpty: (() -> Unit) = {}
    val onError: (() -> Unit) = {}
}
