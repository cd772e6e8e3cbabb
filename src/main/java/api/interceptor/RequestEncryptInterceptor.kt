/*
 * Encrypts the query or body of requests bound for the configured API host before they go down the
 * OkHttp chain. GET and DELETE requests have their whole encoded query encrypted and replaced by
 * one data parameter. Other methods have their body read, encrypted and resent as a form field
 * named body. Hosts outside the base URL, multipart bodies and any encryption failure pass through
 * unchanged.
 */
package api.interceptor

import com.dorvolor.api.AppConfig
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer
import java.nio.charset.Charset
import java.util.Locale

class RequestEncryptInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        var encoding: Charset = Charset.forName("UTF-8")
        val method = request.method.lowercase(Locale.getDefault()).trim()
        val httpUrl = request.url
        val host = httpUrl.host

        // 判断是否需要加密请求接口信息
        if (!System.getProperty("api.base.url", "https://api.service.example/").contains(host)) return chain.proceed(request)

        // 加密请求链接地址
        val url = StringBuilder().append(httpUrl.scheme).append("://")
            .append(httpUrl.host).append(":")
            .append(httpUrl.port)
            .append(httpUrl.encodedPath)
            .toString().trim()

        if (method == "get" || method == "delete") {
            val raw = httpUrl.encodedQuery
            if (!raw.isNullOrEmpty()) {
                try {
                    val newTempUrl = StringBuilder().append(url).append("?data=").append(
                        toUrlSafe(AppConfig.encrypt(raw))
                    ).toString()
                    val newBuilder = request.newBuilder()
                        .headers(request.headers)
                        .url(newTempUrl)
                    request = newBuilder.build()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    // request still holds the original here, because it is only reassigned after
                    // the new one has built.
                    return chain.proceed(request)
                }
            }
        } else {
            val requestBody = request.body
            if (requestBody != null) {
                val contentType = requestBody.contentType()
                if (contentType != null) {
                    // charset(encoding) falls back to UTF-8 when the content type names no
                    // charset.
                    encoding = contentType.charset(encoding)!!
                    val type = contentType.type.lowercase(Locale.getDefault())
                    if (type == "multipart") return chain.proceed(request)
                }
                try {
                    val buffer = Buffer()
                    requestBody.writeTo(buffer)
                    val temp = buffer.readString(encoding).trim()
                    val data = toUrlSafe(AppConfig.encrypt(temp))
                    val formBody = FormBody.Builder()
                    formBody.addEncoded("body", data)
                    val builder = request.newBuilder()
                    builder.headers(request.headers)
                    // Only POST and PUT get the encrypted form; any other method keeps its
                    // original body.
                    when (method) {
                        "post" -> builder.post(formBody.build())
                        "put" -> builder.put(formBody.build())
                    }
                    request = builder.build()
                } catch (exception: java.lang.Exception) {
                    return chain.proceed(request)
                }
            }
        }
        return chain.proceed(request)
    }

    /**
     * Makes standard Base64 URL-safe: + becomes -, / becomes _, and everything from the first =
     * onward is cut, so ab+/c== returns ab-_c.
     */
    fun toUrlSafe(base64Str: String): String {
        var str = base64Str.replace("+", "-")
        str = str.replace("/", "_")
        if (str.endsWith("=") || str.endsWith("==")) {
            val index = str.indexOf("=")
            str = str.removeRange(index, str.length)
        }
        return str
    }
}
