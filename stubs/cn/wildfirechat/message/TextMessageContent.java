// Stand-in for the IM client SDK (cn.wildfirechat.message.TextMessageContent): plain text, optionally quoting another message (quoteJson).
package cn.wildfirechat.message;

import android.os.Parcel;

import java.nio.charset.StandardCharsets;

import cn.wildfirechat.message.core.ContentTag;
import cn.wildfirechat.message.core.MessagePayload;
import cn.wildfirechat.message.core.PersistFlag;

@ContentTag(type = 1, flag = PersistFlag.Persist_And_Count)
public class TextMessageContent extends MessageContent {
    public String content;
    /** JSON of the quoted message, or null. */
    public String quoteJson;

    public TextMessageContent() {
    }

    public TextMessageContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public MessagePayload encode() {
        MessagePayload payload = new MessagePayload();
        payload.searchableContent = content;
        payload.mentionedType = mentionedType;
        payload.mentionedTargets = mentionedTargets;
        // In this stub the quote stays a raw JSON string copied into binaryContent, unlike the
        // SDK, which holds a QuoteInfo object and writes it there wrapped under a "quote" key.
        if (quoteJson != null) payload.binaryContent = quoteJson.getBytes(StandardCharsets.UTF_8);
        return payload;
    }

    @Override
    public void decode(MessagePayload payload) {
        content = payload.searchableContent;
        mentionedType = payload.mentionedType;
        mentionedTargets = payload.mentionedTargets;
        quoteJson = payload.binaryContent == null ? null : new String(payload.binaryContent, StandardCharsets.UTF_8);
    }

    @Override
    public String digest(Message message) {
        return content;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(content);
        dest.writeString(quoteJson);
    }

    public static final Creator<TextMessageContent> CREATOR = new Creator<TextMessageContent>() {
        @Override
        public TextMessageContent createFromParcel(Parcel in) {
            TextMessageContent c = new TextMessageContent();
            c.mentionedType = in.readInt();
            c.mentionedTargets = in.createStringArrayList();
            c.extras = in.readString();
            c.pushContent = in.readString();
            c.content = in.readString();
            c.quoteJson = in.readString();
            return c;
        }

        @Override
        public TextMessageContent[] newArray(int size) {
            return new TextMessageContent[size];
        }
    };
}
