// Stand-in for the IM client SDK (cn.wildfirechat.message.core.MessageStatus).
package cn.wildfirechat.message.core;

public enum MessageStatus {
    Sending(0),
    Sent(1),
    Send_Failure(2),
    Mentioned(3),
    AllMentioned(4),
    Unread(5),
    Readed(6),
    Played(7);

    private final int value;

    MessageStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static MessageStatus status(int value) {
        for (MessageStatus s : values()) {
            if (s.value == value) return s;
        }
        throw new IllegalArgumentException("status " + value);
    }
}
