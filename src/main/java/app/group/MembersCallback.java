/*
 * Answers a one-time question about group membership. When a group's member list update arrives,
 * it passes the Kotlin callback whether uid is in that list. It then removes itself from the chat
 * manager so that later updates are not reported.
 */
package app.group;

import cn.wildfirechat.model.GroupMember;
import cn.wildfirechat.remote.ChatManager;

import cn.wildfirechat.remote.OnGroupMembersUpdateListener;

import java.util.List;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

/**
 * 检查成员回调
 */
public final class MembersCallback implements OnGroupMembersUpdateListener {


    public final Function1<? super Boolean, Unit> callback;
    public final String uid;


    public MembersCallback(Function1<? super Boolean, Unit> callback, String uid) {
        this.callback = callback;
        this.uid = uid;
    }

    @Override
    public void onGroupMembersUpdate(String groupId, List<GroupMember> list) {
        // A null or empty list reports false without calling containsMember.
        callback.invoke((list != null && !list.isEmpty()) && GroupManager.INSTANCE.containsMember(list, uid));
        ChatManager chatManager = GroupManager.chatManager;
        chatManager.removeGroupMembersUpdateListener(this);
    }
}
