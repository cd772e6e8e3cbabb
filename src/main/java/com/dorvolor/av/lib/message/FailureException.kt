/*
 * Exception carrying an error code and description, both mutable.
 */
package com.dorvolor.av.lib.message

class FailureException(
        var errorCode: Int,
        var errorDesc: String,
): Exception() {
}
