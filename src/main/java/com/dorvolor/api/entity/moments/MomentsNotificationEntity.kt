/*
 * Gson-mapped list of user ids plus a count, and @Keep guards the class against code shrinking.
 */
package com.dorvolor.api.entity.moments

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
class MomentsNotificationEntity(
    @SerializedName("data") val userList: List<String>,
    val count: Int
) {
    /**
     * Uses the size of userList rather than count, so 100 entries give "99+" and 99 give "99".
     */
    val notificationCount: String
        get() = if (userList.size > 99) "99+" else userList.size.toString()
}
