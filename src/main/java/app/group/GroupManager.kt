/*
 * Wraps the shared ChatManager for group work. Operations that change a group become suspend
 * functions: each builds a CompletableDeferred, hands it to a callback object passed to
 * ChatManager, and awaits it, so the caller resumes only when that callback completes it.
 * Operations that read group data query ChatManager directly and return at once. The exception is
 * checkIsMember, which may answer later through a members-update listener. transferOwner checks
 * isOwner and reads the member list before it makes its transfer call, and every call uses the
 * same chatManager and zeroIntList.
 */
package app.group

import app.group2.GroupInfo2

import cn.wildfirechat.message.MessageContent
import cn.wildfirechat.model.GroupInfo
import cn.wildfirechat.model.GroupMember
import cn.wildfirechat.model.ModifyGroupInfoType
import cn.wildfirechat.remote.ChatManager
import cn.wildfirechat.remote.GeneralCallback
import cn.wildfirechat.remote.OnGroupMembersUpdateListener

import kotlinx.coroutines.CompletableDeferred

/**
 * 群组管理
 */
object GroupManager {
    /**
     * Shared by every method here and read by CreateGroupCallback and MembersCallback through this
     * class.
     */
    @JvmField
    val chatManager: ChatManager = ChatManager.Instance()

    /**
     * A one-element list holding 0, passed as the Int-list argument of the ChatManager calls that
     * change a group. createGroup and modifyGroupName build an equal list of their own instead of
     * using this one.
     */
    @JvmField
    val zeroIntList: List<Int> = listOf(0)

    /**
     * 添加群成员
     *
     * @param groupId 群组Id
     * @param uids    用户id
     * @return 是否成功
     */
    suspend fun addMembers(groupId: String, uids: List<String>): Boolean {
        // Each call gets its own deferred, which goes to the callback, and the call suspends until
        // that callback supplies the result.
        val deferred = CompletableDeferred<Boolean>()
        // The null fills the slot where quitGroup passes its optional notification content, so no
        // content goes with this change.
        chatManager.addGroupMembers(groupId, uids, zeroIntList, null, AddMemberCallback(deferred))
        // There is no timeout: the coroutine stays suspended until deferred is completed. If the
        // caller is cancelled, await throws CancellationException instead.
        return deferred.await()
    }

    /**
     * 创建群
     *
     * @param operatorUid           操作人id
     * @param groupName             群组名称
     * @param imprintGroupAvatarUrl 群组头像
     * @param members               群成员UIDs
     * @return 群组信息
     */
    suspend fun createGroup(operatorUid: String, groupName: String, imprintGroupAvatarUrl: String, members: MutableList<String>): GroupInfo2? {
        val deferred = CompletableDeferred<GroupInfo2?>()
        // members must be mutable. The operator is appended to the caller's own list, so the
        // caller sees the extra entry afterwards, and a list that already holds operatorUid gets
        // it twice.
        members.add(operatorUid)
        // The result is null on failure. On success it carries the name and avatar passed in here,
        // not values read back from the group.
        chatManager.createGroup(null, groupName, imprintGroupAvatarUrl, GroupInfo.GroupType.Free, members, listOf(0), null, CreateGroupCallback(groupName, imprintGroupAvatarUrl, deferred))
        // Suspends until CreateGroupCallback completes deferred; that callback is the only object
        // holding it.
        return deferred.await()
    }

    /**
     * 移除群成员
     *
     * @param groupId 群组id
     * @param uids    UID
     * @return 是否成功
     */
    suspend fun removeMembers(groupId: String, uids: List<String>): Boolean {
        val deferred = CompletableDeferred<Boolean>()
        // Mirrors addMembers, with the same Int list and no notification content.
        chatManager.removeGroupMembers(groupId, uids, zeroIntList, null, RemoveMemberCallback(deferred))
        return deferred.await()
    }

    /**
     * 获取群组信息
     *
     * @param groupId     群id
     * @param forceUpdate 是否强制更新
     */
    fun getGroupInfo(groupId: String, forceUpdate: Boolean = false): GroupInfo? {
        // The result can be null; getMemberCount and getGroupName check for that.
        return chatManager.getGroupInfo(groupId, forceUpdate)
    }

    /**
     * 获取群人数
     */
    fun getMemberCount(groupId: String): Int {
        // Reads without forcing an update, the same as getGroupInfo with its default.
        val groupInfo = chatManager.getGroupInfo(groupId, false)
        // 0 is returned both when no info is available and when the count is zero, so callers
        // cannot tell these apart.
        if (groupInfo != null) {
            return groupInfo.memberCount
        }
        return 0
    }

    /**
     * 获取群成员
     *
     * @param groupId     群id
     * @param forceUpdate 是否更新
     * @return 群成员
     */
    fun getGroupMembers(groupId: String, forceUpdate: Boolean = false): List<GroupMember> {
        // The list ChatManager gives is returned as is. checkIsMember treats an empty list as
        // members not yet loaded.
        return chatManager.getGroupMembers(groupId, forceUpdate)
    }

    /**
     * 获取群名称
     */
    fun getGroupName(groupId: String): String {
        // Uses getGroupInfo without a forced update.
        val groupInfo = getGroupInfo(groupId, false)
        // Never returns null: missing info and a null name both give an empty string.
        return groupInfo?.name ?: ""
    }

    /**
     * 获取群成员是否是群主
     */
    fun isOwner(groupId: String, uid: String): Boolean {
        // Only the Owner member type counts as owner.
        return chatManager.getGroupMember(groupId, uid).type == GroupMember.GroupMemberType.Owner
    }

    /**
     * 检查群成员
     *
     * @param groupId  群id
     * @param uid      用户UID
     * @param callback 结果回调
     */
    fun checkIsMember(groupId: String, uid: String, callback: (Boolean) -> Unit) {
        // The first look uses existing members with no forced update.
        val members = getGroupMembers(groupId, false)

        // With an empty list, a forced refresh is requested and the answer comes later through
        // MembersCallback, so callback may run after this method returns. Otherwise it runs
        // before return.
        if (members.isEmpty()) {
            // The list returned here is not used.
            getGroupMembers(groupId, true)
            // MembersCallback gets both the caller's callback and the uid to look for.
            val listener: OnGroupMembersUpdateListener = MembersCallback(callback, uid)
            chatManager.addGroupMembersUpdateListener(listener)
        } else {
            // Immediate answer from the list already at hand.
            callback(containsMember(members, uid))
        }
    }

    /**
     * 查看是否在群中
     *
     * @param groupId     groupID
     * @param uid         UID
     * @param forceUpdate 是否更新
     */
    fun isMember(groupId: String, uid: String, forceUpdate: Boolean): Boolean {
        // Same test as checkIsMember, but always answers before returning.
        return containsMember(getGroupMembers(groupId, forceUpdate), uid)
    }

    /**
     * 是否在群成员中
     *
     * @param members 群成员
     * @param uid     用户UID
     */
    fun containsMember(members: List<GroupMember>, uid: String): Boolean {
        // Entries of type Removed are skipped, so a removed member counts as absent. An empty list
        // gives false.
        return members.firstOrNull { it.type != GroupMember.GroupMemberType.Removed && it.memberId == uid } != null
    }

    /**
     * 删除群组
     *
     * @param groupId     groupID
     * @param operationID 操作人
     */
    suspend fun dismissGroup(groupId: String, operationID: String): Boolean {
        val deferred = CompletableDeferred<Boolean>()
        // Follows the addMembers pattern with DismissGroupCallback, passing the same Int list and
        // no notification content.
        chatManager.dismissGroup(groupId, zeroIntList, null, DismissGroupCallback(deferred))
        return deferred.await()
    }

    /**
     * 退出群组
     *
     * @param groupId  群id
     * @param mentions 发给群里的通知，可为空
     * @return 是否成功
     */
    suspend fun quitGroup(groupId: String, mentions: MessageContent?): Boolean {
        // Unlike the other operations, the callback is an inline GeneralCallback, and mentions is
        // passed through as the notification content.
        val deferred = CompletableDeferred<Boolean>()
        chatManager.quitGroup(groupId, zeroIntList, mentions, object : GeneralCallback {
            override fun onSuccess() {
                deferred.complete(true)
            }

            // errorCode is dropped: every failure becomes false, so callers cannot see why
            // quitting failed.
            override fun onFail(errorCode: Int) {
                deferred.complete(false)
            }
        })
        return deferred.await()
    }

    /**
     * 修改群组名称
     *
     * @param groupId      群id
     * @param newGroupName 新名字
     * @return 是否成功
     */
    suspend fun modifyGroupName(groupId: String, newGroupName: String): Boolean {
        val deferred = CompletableDeferred<Boolean>()
        // The change type and the new value are passed together, and ModifyNameCallback is the
        // object holding deferred.
        chatManager.modifyGroupInfo(groupId, ModifyGroupInfoType.Modify_Group_Name, newGroupName, listOf(0), null, ModifyNameCallback(deferred))
        return deferred.await()
    }

    /**
     * 转让群主
     *
     * @param groupId 群id
     * @param uid     用户UID
     * @return 新群主id，失败为null
     */
    suspend fun transferOwner(groupId: String, uid: String): String? {
        val deferred = CompletableDeferred<String?>()
        // Goes ahead only when uid is the current owner; otherwise the result is null at once.
        if (isOwner(groupId, uid)) {
            // Read without forcing an update. Example: members A (uid, Owner), B (Removed) and C
            // give C; a list holding only A gives null and no transfer call.
            val members = chatManager.getGroupMembers(groupId, false)
            // The new owner is the first member in the list that is neither uid nor removed. With
            // no such member the result is null.
            val memberId = members.firstOrNull { it.memberId != uid && it.type != GroupMember.GroupMemberType.Removed }?.memberId
            // On success the result is that memberId; on failure it is null.
            if (memberId != null) {
                // Only this branch reaches ChatManager; the other two branches complete deferred
                // themselves.
                chatManager.transferGroup(groupId, memberId, zeroIntList, null, TransferOwnerCallback(deferred, memberId))
            } else {
                deferred.complete(null)
            }
        } else {
            // Because deferred is completed before await, await returns null at once without
            // suspending.
            deferred.complete(null)
        }
        return deferred.await()
    }
}
