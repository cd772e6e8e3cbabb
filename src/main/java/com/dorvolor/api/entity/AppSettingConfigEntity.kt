/*
 * Carries privacy and contact-adding switches deserialized by Gson. Each is an Int flag with a
 * matching is-method that turns it into a Boolean. viewDuration has no helper and, unlike the
 * other fields, is mutable.
 */
package com.dorvolor.api.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * "card_add" //0关闭名片功能  1开启名片功能
"phone_find" //是否可通过手机号查询联系人0:不允许查询 1:允许查询
"tmm_id_find" //如来通过TMM_ID查询联系人0:不允许查询 1:允许查询
"qrcode_add" //是否允许扫描二维码添加联系人  0 不允许  1允许扫描添加联系人
"recommend_by_mobile" //是否允许通过手机号推荐
"moment_add" //是否允许联系人添加
"dis_add" //是否允许设备添加
"group_add" //是否允许群组设备添加
"post_show10" //朋友圈可见度是否显示在10条以内 0不显示 1 显示在10天以内

 */
@Keep
data class AppSettingConfigEntity(
	@SerializedName("card_add")
	val cardAdd: Int?,
	@SerializedName("friend_confirm")
	val friendConfirm: Int?,
	@SerializedName("group_add")
	val groupAdd: Int?,
	@SerializedName("phone_find")
	val phoneFind: Int?,
	@SerializedName("post_show10")
	val postShow10: Int?,
	@SerializedName("qrcode_add")
	val qrcodeAdd: Int?,
	@SerializedName("recommend_by_mobile")
	val recommendByMobile: Int?,
	@SerializedName("tmm_id_find")
	val tmmIdFind: Int?,
	@SerializedName("moment_add")
	val momentAdd: Int?,
	@SerializedName("dis_add")
	val disAdd: Int?,
	@SerializedName("view_duration")
	var viewDuration: Int?,
) {
	/**
	 * 是否允许名片添加联系人
	 */
	fun isCardAdd(): Boolean {
		// Like every helper below, true only for exactly 1; a missing key (null) or 0 reads as
		// false, so absent settings count as off.
		return cardAdd != null && cardAdd == 1
	}

	/**
	 * 是否需要联系人添加确认才能添加联系人
	 */
	fun isFriendConfirm(): Boolean {
		return friendConfirm != null && friendConfirm == 1
	}

	/**
	 * 是否允许群组添加
	 */
	fun isGroupAdd(): Boolean {
		// Reads group_add, which the header comment ties to adding group devices.
		return groupAdd != null && groupAdd == 1
	}

	/**
	 * 是否可通过手机号查询联系人
	 */
	fun isPhoneFind(): Boolean {
		return phoneFind != null && phoneFind == 1
	}

	/**
	 * 朋友圈可见度是否显示在10天以内
	 */
	fun isPostShow10(): Boolean {
		return postShow10 != null && postShow10 == 1
	}

	/**
	 * 是否允许扫描二维码添加联系人
	 */
	fun isQrCodeAdd(): Boolean {
		// Reads qrcode_add; per the header, 1 allows adding contacts by scanning a QR code.
		return qrcodeAdd != null && qrcodeAdd == 1
	}

	/**
	 * 是否允许通过手机号推荐
	 */
	fun isRecommendByMobile(): Boolean {
		return recommendByMobile != null && recommendByMobile == 1
	}

	/**
	 * 如来通过TMM_ID查询联系人
	 */
	fun isTmmIdFind(): Boolean {
		// Reads tmm_id_find; 1 allows finding contacts by their TMM_ID.
		return tmmIdFind != null && tmmIdFind == 1
	}

	/**
	 * 是否允许联系人添加
	 */
	fun isMomentAdd(): Boolean {
		return momentAdd != null && momentAdd == 1
	}

	/**
	 * 是否允许设备添加
	 */
	fun isDisAdd(): Boolean {
		// Reads dis_add; any other Int, such as 2, still returns false.
		return disAdd != null && disAdd == 1
	}

}
