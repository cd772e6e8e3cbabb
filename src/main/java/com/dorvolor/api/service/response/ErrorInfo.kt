/*
 * Wraps a Throwable in a Serializable data holder that is kept through code shrinking.
 */
package com.dorvolor.api.service.response

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class ErrorInfo(val e: Throwable) : Serializable
