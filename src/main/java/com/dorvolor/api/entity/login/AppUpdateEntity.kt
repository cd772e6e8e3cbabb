/*
 * Describes an available app version from the server, with its download URL, change log and
 * forced-update flag.
 */
package com.dorvolor.api.entity.login

import com.google.gson.annotations.SerializedName

class AppUpdateEntity(
    @SerializedName(value = "_id") val id: String,
    @SerializedName(value = "version") val version: String,
    @SerializedName(value = "android_url") val url: String,
    @SerializedName(value = "android_log") val updateLog: List<AppUpdateLogEntity>?,
    @SerializedName(value = "android_forced") val forcedUpdate: Int,
    var logSpanBuilder: CharSequence? = null
) {
    /**
     * A value of 1 means forced. Any value of 0 or more counts as an update, so 0 is an optional
     * one and only a negative value means none.
     */
    fun isForcedUpdate(): Boolean = (forcedUpdate == 1)
    fun isUpdate(): Boolean = (forcedUpdate >= 0)
}
