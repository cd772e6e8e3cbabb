/*
 * Decrypts the bodies of successful responses and passes the plaintext on in place of the original
 * body. The raw text is read from a copy and reversed from the URL-safe form that toUrlSafe
 * produces. It is then padded and passed to AppConfig.decrypt. If any step throws, the untouched
 * response is returned.
 */
package api.interceptor

import com.dorvolor.api.AppConfig
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import okio.BufferedSource
import java.nio.charset.Charset

/**
 * @desc 响应体解密
 */
class ResponseDecryptInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var response = chain.proceed(chain.request())
        val responseBody = response.body
        if (response.isSuccessful && responseBody != null) {
            try {
                val source: BufferedSource = responseBody.source()
                // Buffers the whole body. Reading from a clone leaves the original buffer intact,
                // so the unchanged response can still be used when decryption fails.
                source.request(Long.MAX_VALUE)
                val buffer: Buffer = source.buffer
                val defaultCharset = Charset.defaultCharset()
                val contentType: MediaType? = responseBody.contentType()
                val charset: Charset =
                    contentType?.charset(defaultCharset) ?: Charset.defaultCharset()
                val clone = buffer.clone()

                var content = clone.readString(charset)
                    .replace("\"", "")
                    .replace("-", "+")
                    .replace("_", "/")

                // restore the Base64 padding up to a multiple of 4
                if (content.length % 4 != 0) {
                    // For example, a length of 10 leaves 10 % 4 = 2, so two = are appended.
                    val absInt: Int = 4 - content.length % 4
                    for (i in 0 until absInt) {
                        content += "="
                    }
                }

                val decrypt: String =
                    AppConfig.decrypt(content)

                // The new body keeps the original content type, so callers parse the plaintext the
                // same way.
                val wrap: ResponseBody = decrypt.trim().toResponseBody(contentType)
                return response.newBuilder().body(wrap).build()
            } catch (_: Exception) {
            }
        }
        return response
    }
}
