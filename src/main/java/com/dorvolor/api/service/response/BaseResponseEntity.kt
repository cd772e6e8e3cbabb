/*
 * Wraps an API reply's status code, message and optional payload; code 200 means success.
 */
package com.dorvolor.api.service.response

import androidx.annotation.Keep

@Keep
data class BaseResponseEntity<T>(
    val code: Int,
    val msg: String,
    var data: T? = null
) {
    fun isSuccess(): Boolean {
        return code == 200
    }
}
