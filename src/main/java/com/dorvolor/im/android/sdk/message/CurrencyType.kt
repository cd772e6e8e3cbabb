/*
 * Lists two currency kinds, each tied to a fixed integer, 0 or 1.
 */
package com.dorvolor.im.android.sdk.message

enum class CurrencyType(val value: Int) {
    CURRENCY(0),
    COIN(1)
}
