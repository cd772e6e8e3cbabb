/*
 * Models one entry in a history of received money, filled by Gson from JSON; every field is
 * nullable and the amount is kept as a string.
 */
package com.dorvolor.api.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ReceiveMoneyHistoryEntity(

    @SerializedName("_id")
    val id: String?,

    @SerializedName("itime")
    val itime: Long?,

    @SerializedName("money")
    val money: String?,

    @SerializedName("obj_uid")
    val objUid: String?,

    @SerializedName("remark")
    val remark: String?,

    @SerializedName("u_avatar")
    val uAvatar: String?,

    @SerializedName("u_name")
    val uName: String?
)
