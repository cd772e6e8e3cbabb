/*
 * Carries the same red packet data as its parent under its own content tag, so a coin red packet
 * keeps its kind when it is stored and sent. Encode, decode and parcel writing are all inherited.
 */
package com.dorvolor.im.android.sdk.message.java;

import android.os.Parcel;

import cn.wildfirechat.message.core.ContentTag;
import cn.wildfirechat.message.core.PersistFlag;

/**
 * Red packet paid in a coin, type 1014; coded like RedPacketMessageContent.
 */
@ContentTag(type = 1014, flag = PersistFlag.Persist_And_Count)
public class RedPacketCoinMessageContent extends RedPacketMessageContent {

    public RedPacketCoinMessageContent() {
    }

    public static final Creator<RedPacketCoinMessageContent> CREATOR = new Creator<RedPacketCoinMessageContent>() {
        @Override
        public RedPacketCoinMessageContent createFromParcel(Parcel source) {
            // Built here rather than through the parent CREATOR, so the unparcelled object stays a
            // coin red packet.
            RedPacketCoinMessageContent content = new RedPacketCoinMessageContent();
            content.readFrom(source);
            return content;
        }

        @Override
        public RedPacketCoinMessageContent[] newArray(int size) {
            return new RedPacketCoinMessageContent[size];
        }
    };
}
