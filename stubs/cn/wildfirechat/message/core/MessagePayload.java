// Stand-in for the IM client SDK (cn.wildfirechat.message.core.MessagePayload): the encoded form of a MessageContent.
package cn.wildfirechat.message.core;

import java.util.List;

public class MessagePayload {
    /** Content type, taken from the content's ContentTag when the client encodes it. */
    public int type;
    public String searchableContent;
    public String pushContent;
    public String content;
    public byte[] binaryContent;
    public int mentionedType;
    public List<String> mentionedTargets;
    public String extra;
}
