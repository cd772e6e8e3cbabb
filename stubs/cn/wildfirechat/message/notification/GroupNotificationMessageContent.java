// Stand-in for the IM client SDK (cn.wildfirechat.message.notification.GroupNotificationMessageContent): base of the group notices.
package cn.wildfirechat.message.notification;

public abstract class GroupNotificationMessageContent extends NotificationMessageContent {
    public String groupId;
}
