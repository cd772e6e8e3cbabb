/*
 * Reads the stored phone book, asks inviteContacts which of its numbers belong to registered
 * users, and sets each entry's isTmmFriend to match.
 */
package com.dorvolor.api.repository

import com.dorvolor.api.entity.ContactDbEntity
import com.dorvolor.api.entity.me.UserEntity
import com.blankj.utilcode.util.GsonUtils

/**
 * 获取本机联系人列表
 */
suspend fun ContactsRepository.getLocalContactList(): List<ContactDbEntity> {
    var list = contactsDatabase.getAll()
    // An empty phone book returns at once, with no network call.
    if (list.isEmpty()) {
        return list
    }

    // 获取有注册用户的手机号码列表
    val friends = try {
        // Spaces and hyphens are removed, so "138 0013-8000" becomes "13800138000". The same
        // cleanup at the matching step keeps the lookups consistent.
        val json = GsonUtils.toJson(list.map {
            it.phoneNumber
                .replace(" ", "")
                .replace("-", "")
        })
        val entity = apiService.inviteContacts(json)
        // A failed or empty reply gives an empty list. The marking step is then skipped, and the
        // entries keep the isTmmFriend values they were stored with.
        if (entity.isSuccess() && entity.data != null) entity.data!! else arrayListOf()
    } catch (e: Exception) {
        arrayListOf<UserEntity>()
    }
    // 标记出是否是注册用户
    if (friends.isNotEmpty()) {
        val tmmPhoneList = friends.map {
            it.phone
        }.toList()

        // onEach changes the stored entity objects in place.
        list = list.onEach {
            it.isTmmFriend = it.phoneNumber
                .replace(" ", "")
                .replace("-", "")
                .let { phone -> phone in tmmPhoneList }

        }.toList()
    }

    return list
}
