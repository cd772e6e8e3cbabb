/*
 * A singleton no-argument function object whose invoke does nothing.
 */
package com.dorvolor.im.sdk.utils

internal object OrderFuncUtilsFunction1 : () -> Unit {

    override fun invoke() {

    }
}
