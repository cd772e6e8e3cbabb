/*
 * Maps block and friend flags into two boolean checks. Gson reads status by its own field name.
 */
package com.dorvolor.api.entity

import com.google.gson.annotations.SerializedName

data class BlockInfoEntity(
    /**
     * 0不是 1是
     */
    val status: Int,

    /**
     * 0不是 1是
     */
    @SerializedName("is_friend")
    val isFriend: Int
) {

    /** 是否是黑名单 */
    fun isBlock(): Boolean {
        // Only 1 counts as blocked.
        return status == 1
    }

    /** 是否不是好友 */
    fun isNotFriend(): Boolean {
        // Only 0 counts as not a friend.
        return isFriend == 0
    }
}
