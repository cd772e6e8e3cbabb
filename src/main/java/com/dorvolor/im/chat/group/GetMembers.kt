/*
 * Loads a group's members on IO, caps them for display, appends extra entries and emits the
 * result, which also replaces memberList.
 */
package com.dorvolor.im.chat.group

import com.dorvolor.api.UserDataManager
import com.dorvolor.im.contacts.vo.GroupMemberInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

/**
 * 获取群成员
 * forceUpdate 是否强制刷新群成员信息
 */
fun GroupViewModel.getMembers(groupId: String, forceUpdate: Boolean, all: Boolean) = flow {
    val groupMembers = withContext(Dispatchers.IO) {
        getMembersInternal(groupId, forceUpdate)
    }
    val uid = UserDataManager.getInstance().uid
    val isOwner = checkIsOwner(groupId, uid)
    // Unless all is set, an owner keeps at most 8 members and others keep 9; e.g. 12 members for
    // an owner become 8, then 10 with the entries added below.
    val maxZise = if (all) groupMembers.size else if (isOwner) 8 else 9
    memberList.clear()
    val sub = if (groupMembers.size > maxZise) {
        groupMembers.subList(0, maxZise).toMutableList()
    } else {
        groupMembers.toMutableList()
    }
    memberList = sub

    // An empty list gets no extra entries.
    if (memberList.size > 0) {
        if (isOwner) {
            memberList.add(GroupMemberInfo(1001))
            memberList.add(GroupMemberInfo(1002))
        } else {
            memberList.add(GroupMemberInfo(1001))
        }
    }
    emit(memberList)
}
