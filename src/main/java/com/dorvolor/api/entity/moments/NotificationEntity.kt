/*
 * Gson model for one notification-center entry that maps the server's keys onto fields. The moment
 * id, moment body and image may be null, and hasImage lets callers check for an image before
 * showing one.
 */
package com.dorvolor.api.entity.moments

import android.text.TextUtils

import com.google.gson.annotations.SerializedName

/**
 * 通知中心实体
 */
class NotificationEntity(
    @SerializedName("_id") val id: String,
    @SerializedName("moments_id") val momentsId: String?,
    @SerializedName("body") val body: String,
    @SerializedName("moments_body") val momentsBody: String?,
    @SerializedName("image") val image: String?,
    @SerializedName("u_avatar") val userAvatar: String,
    @SerializedName("u_name") val userName: String,
    @SerializedName("uid") val userId: String,
    @SerializedName("time") val time: String,
    @SerializedName("itime") val iTime: Long
) {

    /**
     * TextUtils.isEmpty is true for both null and "", so either one counts as no image.
     */
    fun hasImage(): Boolean {
        return !TextUtils.isEmpty(image)
    }
}
