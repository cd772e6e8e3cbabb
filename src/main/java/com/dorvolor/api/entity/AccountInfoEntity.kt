/*
 * Holds wallet data parsed by Gson and turns its nullable fields into display strings and yes/no
 * flags.
 */
package com.dorvolor.api.entity

import android.text.TextUtils
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 账户信息
 *
 */
@Keep
data class AccountInfoEntity(
	@SerializedName("balance")
	val balance: String?,
	@SerializedName("coin_money")
	val coinMoney: String?,
	@SerializedName("isset_pay_pwd")
	val isSetPayPwd: Int?,
	@SerializedName("is_bind_card")
	val isBindCard: Int?,
) {
	/**
	 * 是否绑定银行卡
	 */
	fun hasBindCard(): Boolean {
		// Only exactly 1 is true; null, 0 or 2 all give false.
		return isBindCard != null && isBindCard == 1
	}

	/**
	 * 获取余额
	 */
	fun getBalanceString(): String {
		// Null, empty or "0" shows "0.00"; other text such as "12.5" passes through unformatted.
		return if (TextUtils.isEmpty(balance) || TextUtils.equals("0", balance)) {
			"0.00"
		} else {
			balance ?: "0.00"
		}
	}

	/**
	 * 获取余额币
	 */
	fun getCoinMoneyString() =
		if (TextUtils.isEmpty(coinMoney) || TextUtils.equals("0", coinMoney)) {
			"0.00"
		} else {
			// Same fallback rule as getBalanceString.
			coinMoney ?: "0.00"
		}

	/**
	 * 是否设置了支付密码
	 */
	fun hasPayPwd(): Boolean {
		// Same rule: only 1 means a pay password is set.
		return isSetPayPwd != null && isSetPayPwd == 1
	}
}
