/*
 * Holds one nearby person that Gson parses from JSON and derives the text and flags that a profile
 * view shows. name and avatar accept either plain keys or keys with a u_ prefix. The Int fields
 * is_friend, isset_info and moments_view act as flags that are true only when they equal exactly
 * 1.
 */
package com.dorvolor.api.entity.discover

import android.text.TextUtils

import com.google.gson.annotations.SerializedName

import java.util.Locale

class PeopleEntity(
    @SerializedName("_id") val id: String,
    @SerializedName("obj_uid") val userId: String,
    @SerializedName("gender") val gender: Int,
    @SerializedName("location") val location: List<Float>,
    @SerializedName("region") val region: String?,
    @SerializedName("signature") val signature: String?,
    @SerializedName(value = "name", alternate = ["u_name"]) val name: String?,
    @SerializedName(value = "avatar", alternate = ["u_avatar"]) val avatar: String?,
    @SerializedName("distance") val distance: Int,
    @SerializedName("from") val from: String?,
    @SerializedName("moments_view") val momentsView: Int,
    @SerializedName("isset_info") val isSetInfo: Int,
    @SerializedName("is_friend") val isFriend: Int,
    @SerializedName("view_duration") val momentDuration: String,
    @SerializedName("background") val background: String?
) {

    /**
     * Unlike NearbyEntity, this has no lower bound. For example, 30 gives "Within 30m", 2500 gives
     * "Within 2.50 km" in the device locale, and 500000 or more gives ">500km".
     */
    fun getDistanceText(): String {
        return if (distance >= 500000) {
            ">500km"
        } else if (distance >= 1000) {
            String.format(Locale.getDefault(), "Within %.2f km", distance.toFloat() / 1000)
        } else {
            "Within ${distance}m"
        }
    }

    fun isMyFriend() = isFriend == 1
    fun isSetPeopleInfo() = isSetInfo == 1
    fun isShowMoments() = momentsView == 1
    fun isShowBio() = !TextUtils.isEmpty(signature)

    fun getPeopleIdDescription() = "Example ID:${userId}\nRegion:${region}"
    fun getPeopleDistanceDescription() = "Distance:Within ${distance}m\nRegion:${region}"

    fun momentLimit() = momentDuration
    /**
     * True for any duration except the exact string "All", in which case momentLimit returns that
     * text.
     */
    fun hasMomentLimit() = !TextUtils.equals(momentDuration, "All")

    fun getFromString():String{
        // A missing from value or "0" both yield "unKnow", and any other value is returned
        // unchanged.
        return when (from) {
            "0" -> {
                "unKnow"
            }
            else -> {
                from ?: "unKnow"
            }
        }
    }

}
