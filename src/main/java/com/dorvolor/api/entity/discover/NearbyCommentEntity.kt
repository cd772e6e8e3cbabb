/*
 * Holds one comment that Gson parses from JSON, renaming short server keys such as bid, itime and
 * is_like. resource maps to a nullable media list, and uid, avatar and name may also be null.
 */
package com.dorvolor.api.entity.discover

import com.dorvolor.api.entity.moments.MediaEntity

import com.google.gson.annotations.SerializedName

class NearbyCommentEntity(
    @SerializedName("_id") val id: String,
    @SerializedName("bid") val nearbyId: String,
    @SerializedName("content") val content: String,
    @SerializedName("resource") val img: List<MediaEntity>?,
    @SerializedName("uid") val uid: String?,
    @SerializedName("like_num") val likeNum: Int,
    @SerializedName("itime") val iTime: Long,
    @SerializedName("u_avatar") val userAvatar: String?,
    @SerializedName("u_name") val userName: String?,
    @SerializedName("is_like") val isLike: Int
)
