/*
 * Moves a red packet through two channels. encode and decode convert it to and from a chat
 * payload, while writeToParcel and readFrom carry it between Android components. Both keep the
 * text and the RedPacketMessage; the payload also keeps the mentions, and the parcel keeps extras
 * instead.
 */
package com.dorvolor.im.android.sdk.message.java;

import android.os.Parcel;

import com.blankj.utilcode.util.GsonUtils;
import com.dorvolor.im.android.sdk.message.RedPacketMessage;

import java.nio.charset.StandardCharsets;

import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.MessageContent;
import cn.wildfirechat.message.core.ContentTag;
import cn.wildfirechat.message.core.MessagePayload;
import cn.wildfirechat.message.core.PersistFlag;

/**
 * Red packet message, type 1001. The text travels as searchable and push content, the
 * RedPacketMessage as UTF-8 Gson JSON in binaryContent.
 */
@ContentTag(type = 1001, flag = PersistFlag.Persist_And_Count)
public class RedPacketMessageContent extends MessageContent {
    public String content;
    public RedPacketMessage message;

    public RedPacketMessageContent() {
    }

    @Override
    public MessagePayload encode() {
        MessagePayload payload = new MessagePayload();
        payload.searchableContent = content;
        payload.pushContent = content;
        payload.mentionedType = mentionedType;
        payload.mentionedTargets = mentionedTargets;
        // With no RedPacketMessage, binaryContent is left unset and decode leaves message as it
        // was.
        if (message != null) payload.binaryContent = GsonUtils.toJson(message).getBytes(StandardCharsets.UTF_8);
        return payload;
    }

    @Override
    public void decode(MessagePayload payload) {
        // The text is read back from searchableContent only; pushContent is written but never read
        // here.
        content = payload.searchableContent;
        mentionedType = payload.mentionedType;
        mentionedTargets = payload.mentionedTargets;
        if (payload.binaryContent != null) {
            message = GsonUtils.fromJson(new String(payload.binaryContent, StandardCharsets.UTF_8), RedPacketMessage.class);
        }
    }

    @Override
    public String digest(Message message) {
        return content;
    }

    /** content, then 1 and the RedPacketMessage or 0; CREATOR reads in this order. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        // extras sits between the text and the presence flag, and readFrom reads in the same
        // order; the mention fields are not parcelled.
        dest.writeString(extras);
        if (message != null) {
            dest.writeInt(1);
            message.writeToParcel(dest, 0);
        } else {
            dest.writeInt(0);
        }
    }

    /**
     * Package-private so that subclass CREATORs can fill their own instance. Its reads must stay
     * in writeToParcel's order, or every later field is misread.
     */
    void readFrom(Parcel source) {
        content = source.readString();
        extras = source.readString();
        // Any nonzero flag means a RedPacketMessage follows.
        message = source.readInt() != 0 ? RedPacketMessage.CREATOR.createFromParcel(source) : null;
    }

    public static final Creator<RedPacketMessageContent> CREATOR = new Creator<RedPacketMessageContent>() {
        @Override
        public RedPacketMessageContent createFromParcel(Parcel source) {
            RedPacketMessageContent content = new RedPacketMessageContent();
            content.readFrom(source);
            return content;
        }

        @Override
        public RedPacketMessageContent[] newArray(int size) {
            return new RedPacketMessageContent[size];
        }
    };
}
