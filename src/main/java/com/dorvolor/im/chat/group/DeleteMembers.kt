/*
 * Deletes members on the server, then from GroupManager, and emits the server's failIds, or null
 * when either step fails.
 */
package com.dorvolor.im.chat.group

import app.group.GroupManager
import com.dorvolor.api.isNotNullOrEmpty
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

/**
 * 删除群成员
 */
fun GroupViewModel.deleteMembers(groupId: String, uids:List<String>) = flow {
    val response = withContext(Dispatchers.IO) {
        groupRepository.deleteMembers(groupId, uids.toMutableList())
    }

    // Null when the call fails or has no data, so data!! below holds.
    if (!response.isSuccessful || !response.isNotNullOrEmpty()) {
        emit(null)
        return@flow
    }

    if (GroupManager.removeMembers(groupId, uids)) {
        emit(response.data!!.failIds)
    } else {
        emit(null)
    }
}
