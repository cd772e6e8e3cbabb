/*
 * Collects small Android helpers: clipboard copy, readable file sizes, currency symbols tied to a
 * fixed tr-TR locale, a locale override for CN, SIM country lookup, and a file-existence check. On
 * API 29 and later that check goes through the content resolver instead of the file system.
 */
package app.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.UriUtils
import com.blankj.utilcode.util.Utils
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Currency
import java.util.Locale

object DeviceUtils {
	/**
	 * Fixed tr-TR locale used by every currency helper that takes no argument.
	 */
	private val DEFAULT_LOCALE = Locale("tr", "TR")
	
	
	/**
	 * 复制文本到系统剪切板
	 */
	fun copyToClipboard(context: Context, content: String) {
		val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
		val clip: ClipData = ClipData.newPlainText("Label", content)
		clipboard.setPrimaryClip(clip)
	}
	
	/**
	 * 文件大小格式化
	 */
	fun formatFileSize(fileS: Double): String {
		var wrongSize = ""
		// Zero returns a fixed string; otherwise each step divides by 1024, and the first unit
		// whose value stays below 1024 wins, rounded half-up to two decimals. Example: 1536.0
		// gives 1.5 KB, printed as 1.50KB; sizes under 1024 keep the raw double, such as
		// 512.0Byte.
		if (fileS == 0.0) {
			return "0.00M"
		}
		if (fileS / 1024 < 1) {
			wrongSize = "${fileS}Byte"
		} else {
			val kiloByte = fileS / 1024
			if (kiloByte / 1024 < 1) {
				val result1 = BigDecimal(kiloByte.toString()).setScale(2, RoundingMode.HALF_UP)
				wrongSize = "${result1.toPlainString()}KB"
			} else {
				val megaByte = kiloByte / 1024
				if (megaByte / 1024 < 1) {
					val result2 = BigDecimal(megaByte.toString()).setScale(2, RoundingMode.HALF_UP)
					wrongSize = "${result2.toPlainString()}MB"
				} else {
					val gigaByte = megaByte / 1024
					if (gigaByte / 1024 < 1) {
						val result3 = BigDecimal(gigaByte.toString()).setScale(2, RoundingMode.HALF_UP)
						wrongSize = "${result3.toPlainString()}GB"
					} else {
						// Anything from 1024 GB up is shown in TB, since no larger unit exists
						// here.
						val c = BigDecimal(gigaByte / 1024).setScale(2, RoundingMode.HALF_UP).toPlainString()
						wrongSize = "${c}TB"
					}
				}
			}
		}
		return wrongSize
	}
	
	/**
	 * 获取当前区域货币符号
	 */
	fun getCurrencySymbol(locale: Locale): String {
		// Currency.getInstance throws IllegalArgumentException for a locale without a supported
		// country.
		val currency = Currency.getInstance(locale)
		return currency.symbol
	}
	
	@JvmStatic
	fun getCurrencySymbol(): String {
		// The symbol is rendered in the device's display locale, so it may differ from
		// getTurkeyCurrencySymbol, which renders it in tr-TR itself.
		return getCurrencySymbol(DEFAULT_LOCALE)
	}
	
	/**
	 * 获取土耳其货币符号
	 */
	@JvmStatic
	fun getTurkeyCurrencySymbol(): String {
		val currency = Currency.getInstance(DEFAULT_LOCALE)
		return currency.getSymbol(DEFAULT_LOCALE)
	}

	val turkeyCurrencySymbol: String
		@JvmName("turkeyCurrencySymbol") get() = getTurkeyCurrencySymbol()
	
	/**
	 * 获取当前系统语言，当国家为CN时返回英文
	 */
	@JvmStatic
	fun getSystemLocale(): Locale {
		// Only the country is checked, so any language paired with country CN falls back to
		// English.
		if (Locale.getDefault().country == "CN") {
			return Locale.ENGLISH
		}
		return Locale.getDefault()
	}
	
	//  获取SIM卡的国家码
	fun getSimCountryCode(context: Context): String? {
		val telephonyManager =
				context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
		val simCountryIso = telephonyManager.simCountryIso
		// Upper-casing with Locale.ROOT keeps the result independent of the device language.
		return simCountryIso?.uppercase(Locale.ROOT)
	}
	
	/**
	 * 判断文件是否存在
	 */
	fun isFileExists(filePath: String?): Boolean {
		// On API 29 and later the path is opened read-only through the content resolver. A null
		// path, a null descriptor or FileNotFoundException gives false, and other exceptions
		// propagate to the caller.
		return if (android.os.Build.VERSION.SDK_INT >= 29) {
			val file = File(filePath ?: return false)
			try {
				val uri = UriUtils.file2Uri(file)
				val app = Utils.getApp()
				val r = app.contentResolver
						.openAssetFileDescriptor(uri, "r") ?: return false
				try {
					// Close failures are ignored, since the file has already been opened
					// successfully.
					r.close()
				} catch (e: IOException) {
				}
			} catch (e: FileNotFoundException) {
				return false
			}
			true
		} else {
			val file = FileUtils.getFileByPath(filePath)
			FileUtils.isFileExists(file)
		}
	}
}
