/*
 * Builds a new group's avatar and default name from its members: up to four avatar URLs are drawn
 * into one grid bitmap and saved as a PNG, and the current user's name is put before other
 * members' names. Returns the file path, then the name.
 */
package com.dorvolor.im.chat.group

import android.graphics.Bitmap
import app.common.util.context.AppContextProvider
import image.avatar.GridAvatarComposer
import com.blankj.utilcode.util.ImageUtils
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.contacts.vo.GroupMemberInfo
import com.dorvolor.im.sdk.client.TmmChatManager
import com.dorvolor.im.utils.image.GroupUtils

/**
 *
 *创建群聊头像
 */

// 在 Dispatchers.IO 中执行
suspend fun createGroupAvatarPath(
    memberInfos: List<GroupMemberInfo>,
    userId: String
): Pair<String, String> {
    // 取前三位成员（不含自己）的名字拼接群名
    val userName: String =
        memberInfos.take(3).filter { !it.userName.isNullOrEmpty() && it.uid != userId }
            .map { it.userName }
            .let {
                // take(3) runs before the filter, so when self is among the first three only two
                // names follow, e.g. "Me,A, B".
                UserDataManager.getInstance().getUserEntity()?.name + "," + it.joinToString()
            }

    val bytes = memberInfos.filter { !it.avatarUrl.isNullOrEmpty() }.take(4).mapNotNull { it.avatarUrl }
        .let {
            val bitmap = GroupUtils.createGroupAvatar(
                AppContextProvider.getApplication(),
                GridAvatarComposer(), it.toList()
            )

            // The timestamp keeps each saved file name distinct.
            val localPath = "${TmmChatManager.filePath}group_avatar_${System.currentTimeMillis()}.png"
            ImageUtils.save(
                bitmap,
                localPath, Bitmap.CompressFormat.PNG, false
            )
            localPath
        }
    return Pair(bytes, userName)
}
