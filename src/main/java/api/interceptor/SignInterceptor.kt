/*
 * Adds identifying headers and a timestamped signature to every request. Headers come from the
 * inherited headerProvider and the stored user token. The signature covers the form fields for
 * POST, or the query parameters otherwise. tMD5Sign salts that string with AppConfig.getKey,
 * Base64 encodes it and MD5 hashes it, and t and sign are then added next to the original data.
 */
package api.interceptor

import com.blankj.utilcode.util.EncryptUtils
import com.dorvolor.api.AppConfig
import com.dorvolor.api.UserDataManager
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.ByteString.Companion.encodeUtf8

class SignInterceptor : HeaderInterceptor() {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val interceptRequest = request.newBuilder()

        // The token header is added only when a headerProvider is set, since it sits inside this
        // block.
        headerProvider?.let {
            val headers = it.getHeaders()
            val token = UserDataManager.getInstance().token
            if (token != null) {
                interceptRequest.addHeader("token", token)
            }

            if (null != headers) {
                headers["version"]?.let { value -> interceptRequest.addHeader("version", value) }
                headers["os"]?.let { value -> interceptRequest.addHeader("os", value) }
                headers["over"]?.let { value -> interceptRequest.addHeader("over", value) }
                headers["clint_id"]?.let { value -> interceptRequest.addHeader("clint_id", value) }
                // Any language tag starting with zh, such as zh-TW, is sent as CN.
                headers["lang"]?.let { value ->
                    interceptRequest.addHeader("lang", if (value.startsWith("zh")) "CN" else value)
                }
            }
        }

        // Seconds since the epoch, used in both the signed string and the t parameter so the two
        // agree.
        val time = (System.currentTimeMillis() / 1000).toString()
        if (request.method == "POST") {
            addSignToForm(request, time, interceptRequest)
        } else {
            val urlBuilder = request.url.newBuilder()
            urlBuilder.setQueryParameter("t", time)
            urlBuilder.setQueryParameter("sign", buildSignature(request, time))
            interceptRequest.url(urlBuilder.build())
        }

        return chain.proceed(interceptRequest.build())
    }

    /**
     * Appends the key to the caller's builder, so that builder is changed by the call.
     */
    fun tMD5Sign(stringBuilder: StringBuilder): String {
        stringBuilder.append(AppConfig.getKey())
        val encode = stringBuilder.toString().encodeUtf8().base64()
        return EncryptUtils.encryptMD5ToString(encode)
    }

    /**
     * Keys keep the URL's order and are not sorted. t goes last, unless the query already has one,
     * in which case it keeps that place with the new time. For ?b=2&a=1 and time 100, the signed
     * string is b=2&a=1&t=100. Only the first value of a repeated name counts.
     */
    fun buildSignature(request: Request, time: String): String {
        val url = request.url
        val keys = mutableSetOf<String>()
        keys.addAll(url.queryParameterNames)
        val stringBuilder = StringBuilder()
        keys.add("t")
        keys.toList().forEachIndexed { index, key ->
            if ("t" == key) {
                stringBuilder.append(key).append("=").append(time)
            } else {
                stringBuilder.append(key).append("=").append(url.queryParameter(key))
            }
            if (index != keys.size - 1) {
                stringBuilder.append("&")
            }
        }

        return tMD5Sign(stringBuilder)
    }

    fun addSignToForm(
        request: Request,
        time: String,
        interceptRequest: Request.Builder
    ) {
        // Requires a FormBody; any other POST body, or none, makes this cast throw. Names and
        // values stay in encoded form.
        val requestBody = request.body as FormBody
        val forms = mutableMapOf<String, String>()
        for (i in 0 until requestBody.size) {
            forms[requestBody.encodedName(i)] = requestBody.encodedValue(i)
        }

        forms["t"] = time
        // Sorting by name gives a fixed order: fields b=2 and a=1 with time 100 sign as
        // a=1&b=2&t=100.
        val sortedMap =
            forms.toSortedMap(compareBy<String> { it })

        val sb = StringBuilder()
        sortedMap.entries.forEachIndexed { index, entry ->
            sb.append(entry.key).append("=").append(entry.value)
            if (index != forms.size - 1) {
                sb.append("&")
            }
        }

        val sign = tMD5Sign(sb)
        val builder = FormBody.Builder()
        // Every original pair is copied, duplicates included, although the map kept only the last
        // value of each name for signing.
        for (i in 0 until requestBody.size) {
            builder.addEncoded(requestBody.encodedName(i), requestBody.encodedValue(i))
        }

        builder.addEncoded("t", time)
        builder.addEncoded("sign", sign)
        interceptRequest.post(builder.build())
    }
}
