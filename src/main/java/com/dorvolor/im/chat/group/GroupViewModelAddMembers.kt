/*
 * Adds members on the server, then adds the accepted ids through GroupManager, emitting the ids
 * the server rejected, or null when either step fails.
 */
package com.dorvolor.im.chat.group

import androidx.lifecycle.LiveDataScope
import app.group.GroupManager
import com.dorvolor.api.isNotNullOrEmpty
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 添加操作
 */

// 在 Dispatchers.IO 中执行
suspend fun LiveDataScope<List<String>?>.addMembers(
    viewModel: GroupViewModel, groupId: String, memberIds: MutableList<String>
) {

    val resultEntity = viewModel.groupRepository.addMembers(groupId, memberIds)

    if(!resultEntity.isSuccessful || !resultEntity.isNotNullOrEmpty()) {
        //接口调用失败
        emit(null)
        return
    }

    // When no id succeeded, the fail list is emitted without calling GroupManager.
    if (resultEntity.data?.successIds.isNullOrEmpty()) {
        //全部失败
        emit(resultEntity.data!!.failIds)
        return
    }

    val isSuccess =
        withContext(Dispatchers.IO) { GroupManager.addMembers(groupId, resultEntity.data!!.successIds!!) }

    if (isSuccess) {
        // A partial success still reports its fail ids.
        emit(resultEntity.data!!.failIds)
    } else {

        this.emit(null)
    }
}
