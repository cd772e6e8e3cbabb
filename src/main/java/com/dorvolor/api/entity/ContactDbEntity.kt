/*
 * One contact record; phone and name are required, friend flag defaults to false.
 */
package com.dorvolor.api.entity

import androidx.annotation.Keep

@Keep
data class ContactDbEntity(
    // 可以为空
    var uid: String? = null,
    val phoneNumber: String,
    // 姓名
    val name: String,
    // 头像
    var avatarUrl: String?,
    // 标记是否是好友
    var isTmmFriend: Boolean = false,
)
