/*
 * Carries a transfer as chat content, in the same shape as the red packet content. encode and
 * decode turn the text, the mentions and the TransferAccountsMessage into a payload and back.
 * writeToParcel, readFrom and CREATOR copy the text, extras and TransferAccountsMessage through a
 * Parcel.
 */
package com.dorvolor.im.android.sdk.message.java;

import android.os.Parcel;

import com.blankj.utilcode.util.GsonUtils;
import com.dorvolor.im.android.sdk.message.TransferAccountsMessage;

import java.nio.charset.StandardCharsets;

import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.MessageContent;
import cn.wildfirechat.message.core.ContentTag;
import cn.wildfirechat.message.core.MessagePayload;
import cn.wildfirechat.message.core.PersistFlag;

/**
 * Transfer message, type 1003. The text travels as searchable and push content, the
 * TransferAccountsMessage as UTF-8 Gson JSON in binaryContent.
 */
@ContentTag(type = 1003, flag = PersistFlag.Persist_And_Count)
public class TransferAccountsMessageContent extends MessageContent {
    public String content;
    public TransferAccountsMessage message;

    public TransferAccountsMessageContent() {
    }

    @Override
    public MessagePayload encode() {
        MessagePayload payload = new MessagePayload();
        payload.searchableContent = content;
        payload.pushContent = content;
        payload.mentionedType = mentionedType;
        payload.mentionedTargets = mentionedTargets;
        // binaryContent stays unset when there is no TransferAccountsMessage, so the receiver
        // decodes none.
        if (message != null) payload.binaryContent = GsonUtils.toJson(message).getBytes(StandardCharsets.UTF_8);
        return payload;
    }

    @Override
    public void decode(MessagePayload payload) {
        // pushContent is written with the same text, but only searchableContent is read back.
        content = payload.searchableContent;
        mentionedType = payload.mentionedType;
        mentionedTargets = payload.mentionedTargets;
        // Without binary content, message keeps its current value, which is null on a new
        // instance.
        if (payload.binaryContent != null) {
            message = GsonUtils.fromJson(new String(payload.binaryContent, StandardCharsets.UTF_8), TransferAccountsMessage.class);
        }
    }

    @Override
    public String digest(Message message) {
        return content;
    }

    /** content, then 1 and the TransferAccountsMessage or 0; CREATOR reads in this order. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        // Written after the text and before the flag; readFrom expects exactly this order, and the
        // mentions are left out of the parcel.
        dest.writeString(extras);
        if (message != null) {
            dest.writeInt(1);
            message.writeToParcel(dest, 0);
        } else {
            dest.writeInt(0);
        }
    }

    void readFrom(Parcel source) {
        content = source.readString();
        extras = source.readString();
        // A zero flag means nothing else was written for the message, so nothing more is read.
        message = source.readInt() != 0 ? TransferAccountsMessage.CREATOR.createFromParcel(source) : null;
    }

    public static final Creator<TransferAccountsMessageContent> CREATOR = new Creator<TransferAccountsMessageContent>() {
        @Override
        public TransferAccountsMessageContent createFromParcel(Parcel source) {
            // The no-argument constructor followed by readFrom rebuilds the object field by field.
            TransferAccountsMessageContent content = new TransferAccountsMessageContent();
            content.readFrom(source);
            return content;
        }

        @Override
        public TransferAccountsMessageContent[] newArray(int size) {
            return new TransferAccountsMessageContent[size];
        }
    };
}
