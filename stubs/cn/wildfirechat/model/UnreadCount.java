// Stand-in for the IM client SDK (cn.wildfirechat.model.UnreadCount).
package cn.wildfirechat.model;

public class UnreadCount {
    public int unread;
    public int unreadMention;
    public int unreadMentionAll;
}
