/*
 * Declares the coin-transfer message content by reusing every field and parcel routine of
 * TransferAccountsMessageContent. Only the registered type and persist flag change, through the
 * annotation.
 */
package com.dorvolor.im.android.sdk.message.java;

import android.os.Parcel;

import cn.wildfirechat.message.core.ContentTag;
import cn.wildfirechat.message.core.PersistFlag;

/**
 * Transfer of a coin, type 1013; coded like TransferAccountsMessageContent.
 */
@ContentTag(type = 1013, flag = PersistFlag.Persist_And_Count)
public class TransferCoinAccountsMessageContent extends TransferAccountsMessageContent {

    public TransferCoinAccountsMessageContent() {
    }

    public static final Creator<TransferCoinAccountsMessageContent> CREATOR = new Creator<TransferCoinAccountsMessageContent>() {
        @Override
        public TransferCoinAccountsMessageContent createFromParcel(Parcel source) {
            // Restoring calls the no-argument constructor and then the inherited readFrom. An
            // unparceled object therefore keeps this subclass's type rather than the parent's.
            TransferCoinAccountsMessageContent content = new TransferCoinAccountsMessageContent();
            content.readFrom(source);
            return content;
        }

        @Override
        public TransferCoinAccountsMessageContent[] newArray(int size) {
            return new TransferCoinAccountsMessageContent[size];
        }
    };
}
