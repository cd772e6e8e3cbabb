/*
 * Mutable display model for one conversation entry. It holds group and marked flags, a name, an
 * avatar, a message preview, a time value, the underlying Conversation and an optional reference
 * id. The main constructor throws on a null uid, name, avatar, message content or conversation
 * before it stores anything. The default-argument constructor resolves the masked flags, the type
 * and the reference id, then delegates to the main constructor.
 */
package app.conversation;

import cn.wildfirechat.model.Conversation;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ConversationItem {

    public boolean group;
    public boolean marked;
    public String name;
    public String avatar;
    public String messageContent;
    public long time;
    public Conversation conversation;
    /**
     * referenceId is the one reference field that the constructor does not check for null.
     */
    public Long referenceId;

    // uid and conversationType are checked or accepted but not stored.
    public ConversationItem(boolean group, boolean marked, int conversationType, String uid, String name, String avatar, String messageContent, long time, Conversation conversation, Long referenceId) {
        Intrinsics.checkNotNullParameter(uid, "uid");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(avatar, "avatar");
        Intrinsics.checkNotNullParameter(messageContent, "messageContent");
        Intrinsics.checkNotNullParameter(conversation, "conversation");
        this.group = group;
        this.marked = marked;
        this.name = name;
        this.avatar = avatar;
        this.messageContent = messageContent;
        this.time = time;
        this.conversation = conversation;
        this.referenceId = referenceId;
    }

    public final String getAvatar() {
        return this.avatar;
    }

    public final Conversation getConversation() {
        return this.conversation;
    }

    public final boolean isGroup() {
        return this.group;
    }

    public final String getMessageContent() {
        return this.messageContent;
    }

    public final Long getReferenceId() {
        return this.referenceId;
    }

    public final String getName() {
        return this.name;
    }

    public final long getTime() {
        return this.time;
    }

    public final boolean isMarked() {
        return this.marked;
    }

    // Default-argument constructor: the conversation type defaults to Group or Single depending on the group flag.
    public ConversationItem(boolean group, boolean marked, int conversationType, String uid, String name, String avatar, String messageContent, long time, Conversation conversation, Long referenceId, int mask, DefaultConstructorMarker marker) {
        // Masked flags become false, and the type is computed from the group flag after masking.
        // Mask 5 forces group to false and so picks Single's ordinal, while mask 4 alone with
        // group true picks Group's. Mask 0x200 sets referenceId to null, and uid through
        // conversation pass unchanged into the null checks.
        this((mask & 1) != 0 ? false : group,
                (mask & 2) != 0 ? false : marked,
                (mask & 4) != 0
                        ? (((mask & 1) != 0 ? false : group) ? Conversation.ConversationType.Group : Conversation.ConversationType.Single).ordinal()
                        : conversationType,
                uid, name, avatar, messageContent, time, conversation, (mask & 0x200) != 0 ? null : referenceId);
    }
}
