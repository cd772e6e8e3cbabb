// Stand-in for the IM client SDK (cn.wildfirechat.message.core.PersistFlag): whether a content is stored and counted as unread.
package cn.wildfirechat.message.core;

public enum PersistFlag {
    No_Persist(0),
    Persist(1),
    Persist_And_Count(3),
    Transparent(4);

    private final int value;

    PersistFlag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** Stored in the conversation (Persist or Persist_And_Count). */
    public boolean persists() {
        return this == Persist || this == Persist_And_Count;
    }
}
