/*
 * Foreground color span that also carries an integer type tag.
 */
package com.dorvolor.im.utils.text

import android.text.style.ForegroundColorSpan

class SpecialTextSpan(
    color: Int,
    val type: Int,
) : ForegroundColorSpan(color) {
}
