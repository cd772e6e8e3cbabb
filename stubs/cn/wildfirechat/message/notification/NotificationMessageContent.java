// Stand-in for the IM client SDK (cn.wildfirechat.message.notification.NotificationMessageContent): base of the notices shown in a conversation.
package cn.wildfirechat.message.notification;

import cn.wildfirechat.message.MessageContent;

public abstract class NotificationMessageContent extends MessageContent {
    /** True when the current user caused the notice. */
    public boolean fromSelf;
}
