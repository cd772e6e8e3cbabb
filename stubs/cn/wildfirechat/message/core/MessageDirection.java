// Stand-in for the IM client SDK (cn.wildfirechat.message.core.MessageDirection).
package cn.wildfirechat.message.core;

public enum MessageDirection {
    Send(0),
    Receive(1);

    private final int value;

    MessageDirection(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static MessageDirection direction(int value) {
        for (MessageDirection d : values()) {
            if (d.value == value) return d;
        }
        throw new IllegalArgumentException("direction " + value);
    }
}
