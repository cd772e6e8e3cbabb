/*
 * Creates a group as a cold flow whose three IO steps run in order, each feeding the next, and
 * emits the new group, or null and stops if creation yields null.
 */
package com.dorvolor.im.chat.group

import com.dorvolor.im.contacts.vo.GroupMemberInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

fun GroupViewModel.createGroupChat(memberInfos: List<GroupMemberInfo>, userId: String) =
    flow {
        // The caller's own uid is left out and null uids are dropped.
        val uids = memberInfos.filter { it.uid != userId }.mapNotNull { it.uid }.toMutableList()
        val names = withContext(Dispatchers.IO) {
            createGroupAvatarPath(memberInfos, userId)
        }
        val mediaResult = withContext(Dispatchers.IO) {
            uploadGroupAvatar(names.first)
        }
        val targetGroupInfo2 = withContext(Dispatchers.IO) {
            createGroup(userId, names.second, mediaResult, uids)
        }
        if (targetGroupInfo2 == null) {
            emit(null)
            return@flow
        }
        createGroupInternal(
                uids,
                userId,
                targetGroupInfo2,
                mediaResult?.key?:""
        )
        emit(targetGroupInfo2)
    }
