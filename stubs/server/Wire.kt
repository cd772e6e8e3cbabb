// Stands in for the app's server: the wire format it shares with the app (cipher, signature, form and query text).
package com.dorvolor.server

import java.io.ByteArrayOutputStream
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The app's request and response cipher (app.crypto.CipherUtils behind com.dorvolor.api.AppConfig):
 * AES/CBC/PKCS5Padding keyed by the UTF-8 bytes of the key, text = Base64(16-byte IV + cipher
 * text), read in the standard or the URL-safe alphabet, with or without padding. Written here on
 * the JDK alone so the server runs with or without the Android classes.
 */
object WireCipher {
    const val KEY_PROPERTY = "tmm.cipher.key"
    const val DEFAULT_KEY = "dorvolor-im-key1"

    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
    private const val IV_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
    private val random = SecureRandom()

    /** The key the app's native stand-in reads, read on every use like it does. */
    fun key(): String = System.getProperty(KEY_PROPERTY, DEFAULT_KEY)

    fun encrypt(text: String, key: String = key()): String {
        val iv = ByteArray(16) { IV_CHARS[random.nextInt(IV_CHARS.length)].code.toByte() }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"), IvParameterSpec(iv))
        return Base64.getEncoder().encodeToString(iv + cipher.doFinal(text.toByteArray(Charsets.UTF_8)))
    }

    /** Throws on text that is not this cipher's output under this key. */
    fun decrypt(text: String, key: String = key()): String {
        var b64 = text.trim().replace("\"", "").replace('-', '+').replace('_', '/')
        while (b64.length % 4 != 0) b64 += "="
        val bytes = Base64.getDecoder().decode(b64)
        require(bytes.size > 16) { "cipher text too short" }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(
            Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"),
            IvParameterSpec(bytes.copyOfRange(0, 16))
        )
        return String(cipher.doFinal(bytes.copyOfRange(16, bytes.size)), Charsets.UTF_8)
    }

    /** As the app's RequestEncryptInterceptor.toUrlSafe: '-' and '_' for '+' and '/', no padding. */
    fun toUrlSafe(base64: String): String = base64.replace('+', '-').replace('/', '_').trimEnd('=')
}

/**
 * The app's SignInterceptor: sign = upper-case hex MD5 of Base64(UTF-8 of "k=v&k=v..." + key).
 * A POST signs its form fields as sent (encoded), sorted by name, the last value of a name winning;
 * any other method signs its query parameters in their order, decoded, the first value of a name.
 */
object WireSign {

    fun sign(text: String, key: String = WireCipher.key()): String {
        val b64 = Base64.getEncoder().encodeToString((text + key).toByteArray(Charsets.UTF_8))
        val md5 = MessageDigest.getInstance("MD5").digest(b64.toByteArray(Charsets.UTF_8))
        return md5.joinToString("") { String.format("%02X", it.toInt() and 0xff) }
    }

    /** The signed text of a request's encoded pairs (as received; "sign" is left out). */
    fun signedText(method: String, pairs: List<Pair<String, String?>>): String {
        val fields = pairs.filter { it.first != "sign" }
        return if (method == "POST") {
            val map = LinkedHashMap<String, String>()
            for ((name, value) in fields) map[name] = value ?: ""
            map.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        } else {
            val map = LinkedHashMap<String, String?>()
            for ((name, value) in fields) {
                val key = WireForm.decode(name)
                if (!map.containsKey(key)) map[key] = value?.let { WireForm.decode(it) }
            }
            map.entries.joinToString("&") { "${it.key}=${it.value}" }
        }
    }

    fun isValid(method: String, pairs: List<Pair<String, String?>>): Boolean {
        val given = pairs.firstOrNull { it.first == "sign" }?.second ?: return false
        if (pairs.none { it.first == "t" }) return false
        return sign(signedText(method, pairs)).equals(given, ignoreCase = true)
    }
}

/** Form and query text: "a=1&b=x%20y", split as sent and decoded like OkHttp does ('+' is a space). */
object WireForm {

    fun split(text: String?): List<Pair<String, String?>> {
        if (text.isNullOrEmpty()) return emptyList()
        // Empty segments, as in "a=1&&b=2", are dropped here, while OkHttp's query parsing keeps
        // each one as an empty name with a null value.
        return text.split('&').filter { it.isNotEmpty() }.map {
            val i = it.indexOf('=')
            if (i < 0) it to null else it.substring(0, i) to it.substring(i + 1)
        }
    }

    /** Percent-decoding that leaves a malformed escape as it stands. */
    fun decode(text: String): String {
        if (text.indexOf('%') < 0 && text.indexOf('+') < 0) return text
        val out = ByteArrayOutputStream()
        var i = 0
        while (i < text.length) {
            val c = text[i]
            if (c == '%' && i + 2 < text.length &&
                Character.digit(text[i + 1], 16) >= 0 && Character.digit(text[i + 2], 16) >= 0
            ) {
                out.write(Character.digit(text[i + 1], 16) * 16 + Character.digit(text[i + 2], 16))
                i += 3
            } else {
                out.write((if (c == '+') " " else c.toString()).toByteArray(Charsets.UTF_8))
                i++
            }
        }
        return String(out.toByteArray(), Charsets.UTF_8)
    }

    fun encode(text: String): String = URLEncoder.encode(text, "UTF-8")

    /** Decoded name -> value; the first value of a repeated name (OkHttp's queryParameter). */
    fun toMap(pairs: List<Pair<String, String?>>): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        for ((name, value) in pairs) {
            val key = decode(name)
            // A name sent without '=' is stored here with the value "", while OkHttp's
            // queryParameter returns null for such a name.
            if (!map.containsKey(key)) map[key] = value?.let { decode(it) } ?: ""
        }
        return map
    }
}
