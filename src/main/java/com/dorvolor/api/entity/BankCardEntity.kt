package com.dorvolor.api.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 银行卡实体类
 *
 */
@Keep
data class BankCardEntity(
	@SerializedName("expire_month")
	val expireMonth: String?,
	@SerializedName("expire_year")
	val expireYear: String?,
	@SerializedName("_id")
	val id: String?,
	@SerializedName("itime")
	val itime: Int?,
	@SerializedName("name")
	val name: String?,
	@SerializedName("number")
	val number: String?,
	@SerializedName("security_code")
	val securityCode: String?,
	@SerializedName("type")
	val type: Int?,
	@SerializedName("uid")
	val uid: String?,
	@SerializedName("utime")
	val utime: Int?,
)
