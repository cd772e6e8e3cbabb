package app.group;

import app.group2.GroupInfo2;

import cn.wildfirechat.model.GroupInfo;
import cn.wildfirechat.model.GroupMember;
import cn.wildfirechat.model.ModifyGroupInfoType;
import cn.wildfirechat.remote.ChatManager;

import h.b.d.v0;

import java.util.List;

import kotlin.Unit;

import n.a.CollectionsKt;
import n.c.Continuation;
import n.c.g.a.Boxing;
import n.f.b.Function1;
import n.f.c.Intrinsics;

import o.a.CompletableDeferred;
import o.a.CompletableDeferredKt;

/**
 * 群组管理
 */
public final class GroupManager {
    /**
     * Single shared instance; MembersCallback reaches containsMember through it.
     */
    public static final GroupManager INSTANCE = new GroupManager();
    /**
     * Shared by every method here and read by CreateGroupCallback and MembersCallback through this
     * class.
     */
    public static final ChatManager chatManager = ChatManager.a();
    public static final List<Integer> zeroIntList = CollectionsKt.k(0);

    /**
     * 添加群成员
     *
     * @param groupId 群组Id
     * @param uids    用户id
     * @return 是否成功
     */
    public final Object addMembers(String groupId, List<String> uids, Continuation<? super Boolean> continuation) {
        // Each call gets its own deferred, which goes to the callback, and the call suspends until
        // that callback supplies the result.
        CompletableDeferred deferred = CompletableDeferredKt.b(null, 1, null);
        chatManager.P(groupId, uids, zeroIntList, null, new AddMemberCallback(deferred));
        return deferred.L(continuation);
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
    public final Object createGroup(String operatorUid, String groupName, String imprintGroupAvatarUrl, List<String> members, Continuation<? super GroupInfo2> continuation) {
        CompletableDeferred deferred = CompletableDeferredKt.b(null, 1, null);
        // members must be mutable. The operator is appended to the caller's own list, so the
        // caller sees the extra entry afterwards, and a list that already holds operatorUid gets
        // it twice.
        members.add(operatorUid);
        // The result is null on failure. On success it carries the name and avatar passed in here,
        // not values read back from the group.
        chatManager.g0(null, groupName, imprintGroupAvatarUrl, GroupInfo.GroupType.Free, members, CollectionsKt.k(Boxing.c(0)), null, new CreateGroupCallback(groupName, imprintGroupAvatarUrl, deferred));
        return deferred.L(continuation);
    }

    /**
     * 移除群成员
     *
     * @param groupId 群组id
     * @param uids    UID
     * @return 是否成功
     */
    public final Object removeMembers(String groupId, List<String> uids, Continuation<? super Boolean> continuation) {
        CompletableDeferred deferred = CompletableDeferredKt.b(null, 1, null);
        chatManager.S1(groupId, uids, zeroIntList, null, new RemoveMemberCallback(deferred));
        return deferred.L(continuation);
    }

    /**
     * 获取群组信息
     *
     * @param groupId     群id
     * @param forceUpdate 是否强制更新
     */
    public final GroupInfo getGroupInfo(String groupId, boolean forceUpdate) {
        Intrinsics.f(groupId, "groupId");
        // The result can be null; getMemberCount and getGroupName check for that.
        GroupInfo p0 = chatManager.p0(groupId, forceUpdate);
        return p0;
    }

    /**
     * 获取群人数
     */
    public final int getMemberCount(String groupId) {
        Intrinsics.f(groupId, "groupId");

        GroupInfo groupInfo = chatManager.p0(groupId, false);
        // 0 is returned both when no info is available and when the count is zero, so callers
        // cannot tell these apart.
        if (groupInfo != null) {
            return groupInfo.memberCount;
        }
        return 0;
    }

    /**
     * 获取群成员
     *
     * @param groupId     群id
     * @param forceUpdate 是否更新
     * @return 群成员
     */
    public final List<GroupMember> getGroupMembers(String groupId, boolean forceUpdate) {
        Intrinsics.f(groupId, "groupId");
        List<GroupMember> list = chatManager.s0(groupId, forceUpdate);
        Intrinsics.e(list, "mChatManager.getGroupMembers(groupId, forceUpdate)");
        return list;
    }

    /**
     * 获取群名称
     */
    public final String getGroupName(String groupId) {
        Intrinsics.f(groupId, "groupId");
        GroupInfo groupInfo = getGroupInfo(groupId, false);
        // Never returns null: missing info and a null name both give an empty string.
        String name = "";
        if (groupInfo != null) {
            name = groupInfo.name;
            if (name != null) {
                return name;
            }
        }
        return "";
    }

    /**
     * 获取群成员是否是群主
     */
    public final boolean isOwner(String groupId, String uid) {
        Intrinsics.f(groupId, "groupId");
        Intrinsics.f(uid, "uid");
        // Only the Owner member type counts as owner.
        return chatManager.q0(groupId, uid).type == GroupMember.GroupMemberType.Owner;
    }

    /**
     * 检查群成员
     *
     * @param groupId  群id
     * @param uid      用户UID
     * @param callback 结果回调
     */
    public final void checkIsMember(String groupId, String uid, final Function1<? super Boolean, Unit> callback) {
        Intrinsics.f(groupId, "groupId");
        Intrinsics.f(uid, "uid");
        Intrinsics.f(callback, "callback");
        // The first look uses existing members with no forced update.
        List<GroupMember> members = getGroupMembers(groupId, false);
        boolean isEmpty = true;
        if (members != null) {
            if (!members.isEmpty()) {
                isEmpty = false;
            }
        }

        // With an empty or null list, a forced refresh is requested and the answer comes later
        // through MembersCallback, so callback may run after this method returns. Otherwise it
        // runs before return.
        if (isEmpty) {
            getGroupMembers(groupId, true);
            v0 listener = new MembersCallback(callback, uid);
            chatManager.Q(listener);

        } else {
            // Immediate answer from the list already at hand.
            callback.invoke(Boolean.valueOf(containsMember(members, uid)));
        }
    }

    /**
     * 查看是否在群中
     *
     * @param groupId     groupID
     * @param uid         UID
     * @param forceUpdate 是否更新
     */
    public final boolean isMember(String groupId, String uid, boolean forceUpdate) {
        Intrinsics.f(groupId, "groupId");
        Intrinsics.f(uid, "uid");

        // Same test as checkIsMember, but always answers before returning.
        return containsMember(getGroupMembers(groupId, forceUpdate), uid);
    }

    /**
     * 是否在群成员中
     *
     * @param members 群成员
     * @param uid     用户UID
     */
    public final boolean containsMember(List<GroupMember> members, String uid) {
        // Entries of type Removed are skipped, so a removed member counts as absent. An empty list
        // gives false.
        Object firstOrNull = null;
        for (Object itemObj : members) {
            GroupMember it = (GroupMember) itemObj;
            if (it.type != GroupMember.GroupMemberType.Removed) {
                if (Intrinsics.b(it.memberId, uid)) {
                    firstOrNull = itemObj;
                    break;
                }
            }
        }
        return firstOrNull != null;
    }

    /**
     * 删除群组
     *
     * @param groupId     groupID
     * @param operationID 操作人
     */
    public final Object dismissGroup(String groupId, String operationID, Continuation<? super Boolean> continuation) {
        CompletableDeferred deferred = CompletableDeferredKt.b(null, 1, null);
        chatManager.J1(groupId, zeroIntList, null, new DismissGroupCallback(deferred));

        return deferred.L(continuation);
    }

    /**
     * 修改群组名称
     *
     * @param groupId      群id
     * @param newGroupName 新名字
     * @return 是否成功
     */
    public final Object modifyGroupName(String groupId, String newGroupName, Continuation<? super Boolean> continuation) {
        CompletableDeferred deferred = CompletableDeferredKt.b(null, 1, null);
        chatManager.t1(groupId, ModifyGroupInfoType.Modify_Group_Name, newGroupName, CollectionsKt.k(Boxing.c(0)), null, new ModifyNameCallback(deferred));
        return deferred.L(continuation);
    }

    /**
     * 转让群主
     *
     * @param groupId 群id
     * @param uid     用户UID
     * @return 新群主id，失败为null
     */
    public final Object transferOwner(String groupId, String uid, Continuation<? super String> continuation) {
        CompletableDeferred deferred = CompletableDeferredKt.b(null, 1, null);
        // Goes ahead only when uid is the current owner; otherwise the result is null at once.
        if (isOwner(groupId, uid)) {
            List<GroupMember> members = chatManager.s0(groupId, false);
            // The new owner is the entry at index 1 of the member list, not uid. A list with fewer
            // than two entries throws here.
            String memberId = members.get(1).memberId;
            // On success the result is that memberId; on failure it is null.
            chatManager.s2(groupId, memberId, zeroIntList, null, new TransferOwnerCallback(deferred, memberId));
        } else {
            deferred.c0(null);
        }
        return deferred.L(continuation);
    }
}
