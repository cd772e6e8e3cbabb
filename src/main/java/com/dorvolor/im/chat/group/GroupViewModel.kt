/*
 * Backs the group chat screens: creating groups, loading members and contacts, adding, removing
 * and leaving members, renaming, and saving groups. Most operations call the app backend through
 * GroupRepository and the IM side through GroupManager, and count an id or action as done only
 * when both succeed. Results go out through liveData builders, which run once observed. Member
 * lists pair GroupManager member records with ChatManager user infos. The instance registers as a
 * group-members listener when built and unregisters in onCleared, and the hasLoaded flag set by
 * getMembers controls whether membersChanged fires.
 */
package com.dorvolor.im.chat.group

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope

import cn.wildfirechat.model.Conversation
import cn.wildfirechat.model.GroupInfo
import cn.wildfirechat.model.GroupMember
import cn.wildfirechat.remote.ChatManager

import com.dorvolor.api.UserDataManager
import com.dorvolor.api.entity.GroupInfoEntity
import com.dorvolor.api.isNotNullOrEmpty
import com.dorvolor.api.repository.GroupRepository
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.android.sdk.extension.userGroupDisplayName
import com.dorvolor.im.contacts.list.ContactsVo
import com.dorvolor.im.contacts.vo.GroupMemberInfo
import com.dorvolor.im.utils.upload.MediaUploadHelper

import app.crypto.CounterState
import app.repository.RepositoryProvider
import app.group.GroupManager
import app.model.StatefulValue
import app.group2.GroupInfo2 as GroupCreateInfo
import app.utils.PinyinUtils
import app.common.core.widget.avatar.color.ColorGenerator

import cn.wildfirechat.remote.OnGroupInfoUpdateListener
import cn.wildfirechat.remote.OnGroupMembersUpdateListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GroupViewModel : ViewModel(), OnGroupInfoUpdateListener, OnGroupMembersUpdateListener {


    val groupRepository: GroupRepository = RepositoryProvider.groupRepository
    val mediaUploadHelper = MediaUploadHelper()
    /**
     * Set to true by onGroupMembersUpdate, but only until getMembers has run once.
     */
    val membersChanged = MutableLiveData<Boolean>()
    private var hasLoaded = false
    /**
     * Last list fetched by getMembers, the current user included.
     */
    private var currentMembers: List<GroupMemberInfo> = mutableListOf()
    var selectedMembers: Set<GroupMemberInfo> = mutableSetOf()
    var memberList: MutableList<GroupMemberInfo> = mutableListOf()
    val myGroups = MutableLiveData<List<GroupInfoEntity>>()

    init {
        // Paired with the removal in onCleared so the listener registration does not outlive the
        // ViewModel.
        ChatManager.Instance().addGroupMembersUpdateListener(this)
    }

    fun createGroupChat(userId: String, memberInfos: List<GroupMemberInfo>): LiveData<GroupCreateInfo?> = liveData {
        // The group avatar key is the first member's avatarUrl, or empty when the list is empty or
        // that url is null.
        val uploadKey = memberInfos.firstOrNull()?.avatarUrl.orEmpty()
        // Drops the creator and any null uid, e.g. members [me, A, B] with userId me give [A, B].
        val membersIds = memberInfos.filter { it.uid != userId }.mapNotNull { it.uid }
        // The IM server assigns the group id; the group is named after its members. null on failure.
        val groupInfo = GroupManager.createGroup(
            userId, memberInfos.mapNotNull { it.userName }.joinToString(), uploadKey, membersIds.toMutableList()
        )
        // The backend record is written only after the IM group exists; on failure the null is
        // emitted unchanged.
        if (groupInfo != null) createGroupInternal(
            membersIds = membersIds.toMutableList(), userId = userId, groupInfo = groupInfo,
            uploadKey = uploadKey
        )
        emit(groupInfo)
    }

    suspend fun createGroupInternal(membersIds: MutableList<String>,
                                    userId: String,
                                    groupInfo: GroupCreateInfo, uploadKey: String) {

        // Appends the creator so the backend gets the full member list, e.g. [A, B] becomes [A, B,
        // me]; this mutates the argument, which is why createGroupChat passes a fresh copy.
        membersIds.add(userId)
        groupRepository.createGroup(
            groupId = groupInfo.clientGroupId,
            avatar = uploadKey,
            name = groupInfo.name,

            uid = userId,
            groupMemberIds = membersIds)

    }


class GroupChatRecipientPreferencePageViewState : StatefulValue<GroupInfoEntity>() {

    /**
     * Runs the silence lookup on the IO dispatcher and yields false when no value or id is set.
     */
    suspend fun mute() = withContext(Dispatchers.IO) {
        value?.id?.let { StChatManager.isConversationSilent(Conversation.ConversationType.Group, it) } == true
    }

    /**
     * Throws if value is still null; a save flag of 1 means saved.
     */
    fun isSaved(): Boolean = value!!.save == 1

}
    fun getGroupInfo(groupId: String) = liveData {
        val groupInfo = groupRepository.getGroupInfo(groupId)
        val body = GroupChatRecipientPreferencePageViewState().apply {
            // checked requires both a successful request and a non-empty result, while value takes
            // the data even on failure.
            checked = groupInfo.isSuccessful && groupInfo.isNotNullOrEmpty()
            value = groupInfo.data
        }
        emit(body)
    }



    fun getMembers(
        groupId: String,
        all: Boolean,
        forceUpdate: Boolean
    ) = liveData {
        // Set before the fetch, so member updates arriving from here on no longer raise
        // membersChanged.
        hasLoaded = true
        currentMembers = getMembersInternal(groupId = groupId, forceUpdate = forceUpdate)

        // With all false, the current user is removed by uid.
        emit(
            if (all) currentMembers
            else currentMembers.filter { it.uid != UserDataManager.instance.uid }
        )
    }

    suspend fun getMembersInternal(
        groupId: String,
        forceUpdate: Boolean = true
    ): List<GroupMemberInfo> {
        val groupMembers = GroupManager
            .getGroupMembers(groupId, forceUpdate)

        // 根据成员 userId 获取用户信息
        val userList = ChatManager.Instance()
            .getUserInfos(
                groupMembers.map { it.memberId }.toList(),
                groupId

            )

        // zip pairs members and users by position, so it relies on getUserInfos keeping the
        // request order; the result is as long as the shorter list.
        return (groupMembers zip userList).map { (member, user) ->
            GroupMemberInfo(
                uid = user.uid,
                userName = user.userGroupDisplayName(groupId),
                avatarUrl = user.portrait,
                roleType = member.type.ordinal
            )

        }.toList()
    }

    suspend fun getGroupContacts(
        groupId: String

    ): List<ContactsVo> {
        val groupMembers = GroupManager
            .getGroupMembers(groupId)
        // The current user is filtered out before users are fetched, so the contacts never include
        // self.
        val groupMembersExceptSelf = groupMembers.filter { it.memberId != UserDataManager.instance.uid }
        // 根据成员 userId 获取用户信息
        val userList = ChatManager.Instance()
            .getUserInfos(
                groupMembersExceptSelf.map { it.memberId }.toList(),
                groupId

            )

        return (groupMembersExceptSelf zip userList).map { (member, user) ->
            val userName = user.userGroupDisplayName(groupId)
            ContactsVo(
                uid = user.uid,
                userName = userName,
                avatar = user.portrait,
                avatarRes = ColorGenerator.MATERIAL.randomColor(),
                isEnable = true,
                searchKeyWord = PinyinUtils.ccs2Pinyin(userName).first().uppercaseChar().toString(),
                aliasName = userName
            )

        }.sortedBy { it.searchKeyWord }.toList()
    }

    fun deleteMembers(
        groupId: String,
        userIds: List<String>
    ): LiveData<List<String>> =
        liveData {
            // Sends one request per id, so a failure removes only that id from the result.
            val deletedMembers = arrayListOf<String>()
            userIds.map {
                try {
                    val deletedMember = groupRepository.deleteMembers(
                        groupId = groupId,
                        uids = mutableListOf(it)
                    )
                    // The && short-circuits, so the IM removal runs only after the backend
                    // accepted the deletion.
                    if (deletedMember.isSuccessful && GroupManager.removeMembers(
                            groupId,
                            listOf(it)
                        )
                    ) {
                        deletedMembers.add(it)
                    }
                } catch (_: Exception) {
                }


            }
            emit(deletedMembers)
        }


    fun addMembers(
        groupId: String,
        userIds: List<String>
    ): LiveData<List<String>> =
        liveData {

            // For example, with ids [A, B, C] where only B succeeds on both sides, the emitted
            // list is [A, C].
            val addedMemberList = arrayListOf<String>()
            userIds.map {
                val addedMembers =
                    groupRepository.addMembers(groupId = groupId, uids = mutableListOf(it))
                // IM-side adding happens only after the backend call succeeded.
                if (addedMembers.isSuccessful && GroupManager.addMembers(
                        groupId,
                        listOf(it)
                    )
                ) {
                    addedMemberList.add(it)

                }

            }
            // The ids that were not added, as the caller reports failures.
            emit(userIds - addedMemberList)
        }


    /**
     * Emits the ids the server refused; null when the request or the local update failed.
     */
    fun joinGroup(groupId: String, userIds: List<String>): LiveData<List<String>?> = liveData {
        // Hands the ViewModel and a mutable copy of the ids to addMembers.
        addMembers(this@GroupViewModel, groupId, userIds.toMutableList())
    }

    fun isMember(groupId: String, uid: String, forceUpdate: Boolean) =
        GroupManager.isMember(groupId, uid, forceUpdate)


    fun leaveMember(groupId: String, userId: String) = liveData {
        // An owner hands the group over before leaving; stop if that yields no id. The server is
        // told the new owner's id.
        val newOwnerId = if (GroupManager.isOwner(groupId, userId)) {
            // emit(false) is awaited and the builder returns, so no deletion request is sent.
            GroupManager.transferOwner(groupId, userId) ?: return@liveData emit(false)
        } else null
        // managerUid is the new owner's id for an owner and null for anyone else.
        val leaveMembers = groupRepository.deleteMembers(groupId = groupId, uids = mutableListOf(userId), managerUid = newOwnerId)
        // The IM quit runs only after the backend removed the user.
        if (leaveMembers.isSuccessful && GroupManager.quitGroup(groupId = groupId, mentions = null)) {
            emit(true)
        } else {
            emit(false)
        }
    }

    fun modifyGroupName(groupId: String, groupName: String) = liveData {

        val modifyGroup =
            groupRepository.setGroupProfile(groupId = groupId, name = groupName).let {
                // The IM rename happens only when the backend returned true, and the emitted value
                // is true only if both succeed.
                it && GroupManager.modifyGroupName(groupId, groupName) }
        emit(modifyGroup)


    }

    fun saveToContacts(groupId: String, save: Boolean) = liveData {
        val resp = groupRepository.saveToContacts(groupId, save)

        // Emits the backend result as is, with no IM-side step.
        emit(resp)

    }

    suspend fun checkIsOwner(groupId: String, userId: String): Boolean {

        return GroupManager.isOwner(groupId, userId)

    }

    fun getMembersCount(groupId: String) = liveData {
        // Uses getGroupMembers with its default forceUpdate and counts the returned records.
        emit(GroupManager.getGroupMembers(groupId).size)
    }

    /**
     * Runs on viewModelScope and writes myGroups directly with .value.
     */
    fun getMySaveGroups(pagination: CounterState, uid: String?) = viewModelScope.launch {
        val groupRepositoryMySaveGroups = groupRepository.getGroups(pagination, uid)
        if (groupRepositoryMySaveGroups.isSuccessful && groupRepositoryMySaveGroups.data != null
            && groupRepositoryMySaveGroups.data!!.size > 0
        ) {
            myGroups.value = groupRepositoryMySaveGroups.data
        } else {
            // A failed request, null data or an empty page all yield an empty list, so observers
            // always receive a list.
            myGroups.value = mutableListOf<GroupInfoEntity>()
        }

    }

    override fun onCleared() {
        super.onCleared()
        ChatManager.Instance().removeGroupMembersUpdateListener(this)
    }

    override fun onGroupMembersUpdate(groupId: String?, members: MutableList<GroupMember>?) {
        // A null member list is ignored, and after the first getMembers no update sets the flag.
        if (!hasLoaded && members != null) {
            membersChanged.value = true
        }
    }

    override fun onGroupInfoUpdate(groupInfos: MutableList<GroupInfo>?) {

    }

}
