/*
 * A singleton ObserveResult callback that ignores its argument and does nothing.
 */
package com.dorvolor.im.base.ext

object LiveDataObserver1 : (ObserveResult<Any>) -> Unit {
    override fun invoke(p1: ObserveResult<Any>) {

    }
}
