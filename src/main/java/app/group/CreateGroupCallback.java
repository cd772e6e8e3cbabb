/*
 * Completes a coroutine deferred with the outcome of creating a group. On failure it completes
 * with null. On success it builds a GroupInfo2 from the new group ID, the requested name and image
 * URL, and the member count read back from the chat manager.
 */
package app.group;

import app.group2.GroupInfo2;

import cn.wildfirechat.model.GroupInfo;

import cn.wildfirechat.remote.GeneralCallback2;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CompletableDeferred;

/**
 * 创建分组回调
 */
public final class CreateGroupCallback implements GeneralCallback2 {
    public final String groupName;
    public final String imageUrl;
    public final CompletableDeferred deferred;

    public CreateGroupCallback(String groupName, String imageUrl, CompletableDeferred deferred) {
        this.groupName = groupName;
        this.imageUrl = imageUrl;
        this.deferred = deferred;
    }

    @Override
    public void onFail(int code) {
        deferred.complete(null);

    }

    @Override
    public void onSuccess(String groupId) {
        Intrinsics.checkNotNullParameter(groupId, "groupId");
        GroupInfo groupInfo = GroupManager.chatManager.getGroupInfo(groupId, true);
        String name = groupName;
        String url = imageUrl;
        // If no group info came back, this throws NullPointerException before the deferred is
        // completed.
        Intrinsics.checkNotNull(groupInfo);
        int memberCount = groupInfo.memberCount;
        // The name and URL come from the request, not from groupInfo, and the last argument is
        // always 0.
        GroupInfo2 groupInfo2 = new GroupInfo2(groupId, name, url, memberCount, 0);
        deferred.complete(groupInfo2);

    }
}
