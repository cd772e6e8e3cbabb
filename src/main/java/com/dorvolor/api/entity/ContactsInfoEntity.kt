/*
 * Holds one contact record that Gson fills from JSON and that can be passed as a Parcelable or
 * written with Java serialization. Each alternate key lets either of two JSON field names fill the
 * same property. Yes/no flags are stored as Int, and the helper methods below treat only 1 as
 * true, so null or any other value reads as false.
 */
package com.dorvolor.api.entity

import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import java.io.Serializable

@Parcelize
@Keep
data class ContactsInfoEntity(//Contacts
        @SerializedName("alias")
        val alias: String?,
        @SerializedName("count")
        val count: Int?,
        @SerializedName("is_top")
        val isTop: Int?,
        @SerializedName(value = "obj_uid", alternate = arrayOf("_id"))
        val objUid: String?,
         @SerializedName(value = "u_avatar", alternate = arrayOf("avatar"))
        val uAvatar: String?,
        @SerializedName("u_isset_tmm_id")
        val uIssetTmmId: String?,
         @SerializedName(value = "u_name", alternate = arrayOf("name"))
        val uName: String?,
       @SerializedName(value = "u_region", alternate = arrayOf("region"))
        val uRegion: String?,
        @SerializedName(value = "u_tmm_id", alternate = arrayOf("tmm_id"))
        val uTmmId: String?,
        @SerializedName(value = "u_gender", alternate = arrayOf("gender"))
        val uGender: Int?,

        @SerializedName("hide_it")
        val hideIt: Int?,
        @SerializedName("hide_me")
        val hideMe: Int?,
        @SerializedName("tag")
        val tag: List<TagEntity>?,
        @SerializedName("phone")
        val phone: List<String>?,
        @SerializedName("remark_text")
        val remarkText: String?,
        @SerializedName("remark_img")
        val remarkImgUrl: String?,
        @SerializedName("is_star")
        val isStar: Int?,
        @SerializedName("is_friend")
        val isFriend: Int?,
        @SerializedName("is_blocked")
        val isBlocked: Int = 0,
        @SerializedName(value = "from_way", alternate = ["from"])
        val from: String?,
        @SerializedName("distance")
        val distance: Int,
        @SerializedName("signature")
        val signature: String?,
        @SerializedName("moments_view")
        val momentsView: Int,
        @SerializedName("isset_info")
        val isSetInfo: Int,
        @SerializedName("view_duration")
        val momentDuration: String?,
        @SerializedName("background")
        val background: String?,
        @SerializedName("location")
        val location: List<String>?,
        @SerializedName("u_phone")
        val userPhone: String?,
        @SerializedName("u_phone_prefix")
        val userPhonePrefix: String?
) : Parcelable, Serializable {

    companion object {
        /**
         * A fixed serialVersionUID keeps serialized contacts readable by later builds. Changing it
         * makes reading older serialized data fail with InvalidClassException.
         */
        private const val serialVersionUID = 4125096758372084319L
    }

    /**
     * 获取联系人名字，有备注(alias)，显示备注，没备注(alias)显示名字
     */
    fun getName(): String? {
        // Only a null or empty alias falls back to uName, so a blank alias like " " is still
        // returned. For example, alias "" and uName "Li" gives "Li", alias "Boss" gives "Boss",
        // and both null gives null.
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
