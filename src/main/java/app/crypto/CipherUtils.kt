/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding, packing a 16-byte IV in front of the
 * ciphertext and Base64-encoding the whole. decrypt first turns URL-safe Base64 back into standard
 * form and restores the padding, then decryptAes splits off the IV. A SHA-256 helper is also
 * provided.
 */
package app.crypto

import android.util.Log
import com.blankj.utilcode.util.EncryptUtils
import com.dorvolor.api.AppConfig
import java.nio.charset.StandardCharsets
import java.security.SecureRandom

/**
 * 加解密工具类
 */
object CipherUtils {
	/**
	 * 使用key来解密密文cipher
	 */
	@JvmStatic
	fun decrypt(cipher: String, key: String = AppConfig.getKey()): String {
		Log.e("tmmDataDecrypt", "----cipher=$cipher    ${cipher.length}")
		//还原URL安全字符并去掉双引号
		var markChange = cipher.replace('-', '+').replace('_', '/').replace("\"", "")
		// Example: a 22-character input gives 22 % 4 = 2, so two '=' are appended to reach 24.
		if (markChange.length % 4 != 0) {
			val stringBuilder = StringBuilder(markChange)
			while (stringBuilder.length % 4 != 0) {
				stringBuilder.append("=")
			}
			markChange = stringBuilder.toString()
		}
		
		Log.e("tmmDataDecrypt", "markChange=$markChange        ${markChange.length}")
		return decryptAes(markChange, key)
	}
	
	/** * 解密 */
	@JvmStatic
	fun decryptAes(e: String, key: String): String {
		val bts = Base64Utils.decode(e)
		//取出最前面的偏移向量
		val xn = bts.copyOfRange(0, 16)
		val decryptContent = bts.copyOfRange(16, bts.size)
		val ni = EncryptUtils.decryptAES(decryptContent, key.toByteArray(), "AES/CBC/PKCS5Padding", xn)
		// A null result from decryptAES becomes an empty string rather than an exception.
		return String(ni ?: byteArrayOf(), StandardCharsets.UTF_8)
	}
	
	@JvmStatic
	fun encrypt(data: String, key: String): String {
		// The IV is 16 alphanumeric ASCII characters, so its bytes are exactly the 16 bytes
		// decryptAes strips off.
		val randomKey = randomKey()
		val ba = randomKey.toByteArray()
		val base = data.toByteArray()
		val encrypt = EncryptUtils.encryptAES(base, key.toByteArray(), "AES/CBC/PKCS5Padding", ba)
		// base64(iv + 密文)
		val newBa = ba + encrypt
		val encode = Base64Utils.encode(newBa)
		return encode
	}
	
	@JvmStatic
	fun sha256(password: String): String {
		return EncryptUtils.encryptSHA256ToString(password.toString())
	}
	
	private fun randomKey(): String {
		val random = SecureRandom()
		val stringBuffer = StringBuffer()
		val str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
		while (true) {
			// nextInt(62) picks an index from 0 to 61, covering the whole alphabet.
			stringBuffer.append(str[random.nextInt(62)])
			if (stringBuffer.length >= 16) {
				return stringBuffer.toString()
			}
		}
	}
}
