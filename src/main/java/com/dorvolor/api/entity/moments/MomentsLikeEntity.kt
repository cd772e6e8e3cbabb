/*
 * Gson mapping of one like on a moment, renaming server keys such as "_id" and "u_avatar".
 */
package com.dorvolor.api.entity.moments

import com.google.gson.annotations.SerializedName

class MomentsLikeEntity(
    @SerializedName("_id") val id: String,
    @SerializedName("uid") val userId: String,
    @SerializedName("u_name") val name: String,
    @SerializedName("u_avatar") val avatar: String
)
