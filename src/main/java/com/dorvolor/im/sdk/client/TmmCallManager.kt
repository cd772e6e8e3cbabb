/*
 * Holds one lazily created shared instance, reachable only through instance.
 */
package com.dorvolor.im.sdk.client

class TmmCallManager private constructor() {

    companion object {

        val instance: TmmCallManager by lazy {
            TmmCallManager()
        }

    }

    fun release() {

    }
}
