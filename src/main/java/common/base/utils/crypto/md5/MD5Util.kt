/*
 * Hashes text with MD5 through EncryptUtils and lowercases the hex string it returns, using
 * Locale.ROOT.
 */
package common.base.utils.crypto.md5

import com.blankj.utilcode.util.EncryptUtils
import java.util.Locale

object MD5Util {
    /**
     * The MD5 digest of the text's UTF-8 bytes, as 32 lowercase hex digits.
     */
    @JvmStatic
    fun md5Encode(text: String): String = EncryptUtils.encryptMD5ToString(text).lowercase(Locale.ROOT)
}
