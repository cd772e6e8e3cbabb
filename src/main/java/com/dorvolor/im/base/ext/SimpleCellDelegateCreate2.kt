/*
 * A singleton predicate that takes an index and an item and always returns true.
 */
package com.dorvolor.im.base.ext

object SimpleCellDelegateCreate2 : (Int, Any?) -> Boolean {
    override fun invoke(p1: Int, p2: Any?): Boolean {
        return true
    }
}
