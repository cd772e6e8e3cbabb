package com.dorvolor.im.chat.group

import app.group.GroupManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

fun getMembersCount(groupId: String): Flow<Int> {
        return flow<Int> {
            // Cold flow: each collect reruns the lookup on the IO dispatcher and emits exactly one
            // count.
            var count = withContext(Dispatchers.IO) {
                GroupManager.getMemberCount(groupId)
            }
            emit(count)
        }
    }

    fun leaveMember(groupId: String, userId: String): Flow<Boolean> = flow {
        setLoading(true)
        var result = withContext(Dispatchers.IO) {
            if (!GroupManager.isOwner(groupId, userId)) {
                var r = GroupManager.dismissGroup(groupId, userId)
                // Members are deleted only if dismissGroup succeeded; otherwise false is emitted
                // as is.
                if (r) {
                    r = groupRepository.deleteMembers(groupId).isSuccessful()
                }
                return@withContext r
            } else {
                // An owner hands the group over before leaving; stop if that yields no id.
                val r = GroupManager.transferOwner(groupId, userId)
                if (r.isNullOrEmpty()){
                    return@withContext false
                }
                var result = GroupManager.dismissGroup(groupId, userId)
                // The id returned by transferOwner goes to deleteMembers as newOwnerId.
                if(result) {
                    result = groupRepository.deleteMembers(groupId, newOwnerId = r)
                        .isSuccessful()
                }
                return@withContext result
            }
        }
        // Not reached if the IO block throws; the exception goes to the collector instead.
        setLoading(false)
        emit(result)
    }
