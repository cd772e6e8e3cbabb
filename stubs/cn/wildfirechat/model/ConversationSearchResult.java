// Stand-in for the IM client SDK (cn.wildfirechat.model.ConversationSearchResult): a conversation that matched a search.
package cn.wildfirechat.model;

import cn.wildfirechat.message.Message;

public class ConversationSearchResult {
    public Conversation conversation;
    /** The only matching message, when exactly one matched. */
    public Message marchedMessage;
    public long timestamp;
    public int marchedCount;
}
