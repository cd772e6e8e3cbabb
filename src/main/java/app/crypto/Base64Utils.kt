/*
 * Decoding first maps URL-safe '-' and '_' to '+' and '/', so both alphabets decode. Encoding
 * gives standard Base64 on a single line.
 */
package app.crypto

import android.util.Base64

object Base64Utils {
    /** Reads both the standard and the URL-safe alphabet. */
    @JvmStatic
    fun decode(text: String): ByteArray =
        Base64.decode(text.replace('-', '+').replace('_', '/'), Base64.NO_WRAP)

    @JvmStatic
    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
}
