package com.dorvolor.api.entity

import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c
import kotlinx.android.parcel.Parcelize
import java.io.Serializable

/**
 * Flag fields are Int values, and the helpers below count only 1 as true. Null, 0 or any other
 * value reads as false.
 */
@Parcelize
@Keep
data class ContactsInfoEntity(//Contacts
        @c("alias")
        val alias: String?,
        @c("count")
        val count: Int?,
        @c("is_top")
        val isTop: Int?,
        @c(value = "obj_uid", alternate = arrayOf("_id"))
        val objUid: String?,
         @c(value = "u_avatar", alternate = arrayOf("avatar"))
        val uAvatar: String?,
        @c("u_isset_tmm_id")
        val uIssetTmmId: String?,
         @c(value = "u_name", alternate = arrayOf("name"))
        val uName: String?,
       @c(value = "u_region", alternate = arrayOf("region"))
        val uRegion: String?,
        @c(value = "u_tmm_id", alternate = arrayOf("tmm_id"))
        val uTmmId: String?,
        @c(value = "u_gender", alternate = arrayOf("gender"))
        val uGender: Int?,

        @c("hide_it")
        val hideIt: Int?,
        @c("hide_me")
        val hideMe: Int?,
        @c("tag")
        val tag: List<TagEntity>?,
        @c("phone")
        val phone: List<String>?,
        @c("remark_text")
        val remarkText: String?,
        @c("remark_img")
        val remarkImgUrl: String?,
        @c("is_star")
        val isStar: Int?,
        @c("is_friend")
        val isFriend: Int?,
        @c("is_blocked")
        val isBlocked: Int = 0,
        @c(value = "from_way", alternate = ["from"])
        val from: String?,
        @c("distance")
        val distance: Int,
        @c("signature")
        val signature: String?,
        @c("moments_view")
        val momentsView: Int,
        @c("isset_info")
        val isSetInfo: Int,
        @c("view_duration")
        val momentDuration: String?,
        @c("background")
        val background: String?,
        @c("location")
        val location: List<String>?,
        @c("u_phone")
        val userPhone: String?,
        @c("u_phone_prefix")
        val userPhonePrefix: String?
) : Parcelable, Serializable {

    companion object {
        /**
         * Fixed so Java serialization stays compatible when the class changes. Changing it makes
         * data serialized earlier fail to deserialize with InvalidClassException.
         */
        private const val serialVersionUID = 4125096758372084319L
    }

    /**
     * 获取联系人名字，有备注(alias)，显示备注，没备注(alias)显示名字
     */
    fun getName(): String? {
        // An empty alias falls back like a null one: alias "" with uName "Li" returns "Li". The
        // result is null when alias is null or empty and uName is null.
        return  if (alias.isNullOrEmpty()) uName else alias
    }

    /**
     * 是否隐藏他的动态
     */
    fun isHideHe() = hideIt == 1

    /**
     * 是否隐藏我的动态
     */
    fun isHideMe() = hideMe == 1

    /**
     * 特别关注 星标
     */
    fun isStarted() = isStar == 1

    /**
     * 拉黑
     */
    fun isBlocked() = isBlocked == 1

    /**
     * 是否为好友
     */
    fun isFriend() = isFriend == 1

}
