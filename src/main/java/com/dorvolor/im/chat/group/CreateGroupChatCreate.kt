package com.dorvolor.im.chat.group

import app.group.GroupManager
import upload.model.MediaUploadResult

/**
 *    创建群组
 **/

// 在 Dispatchers.IO 中执行
suspend fun createGroup(
    userId: String, groupName: String, uploadResult: MediaUploadResult?, selectIds: List<String>
) = GroupManager.createGroup(
    userId, groupName, uploadResult?.url ?: "", selectIds.toMutableList()
)
