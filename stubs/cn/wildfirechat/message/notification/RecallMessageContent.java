// Stand-in for the IM client SDK (cn.wildfirechat.message.notification.RecallMessageContent): takes the place of a recalled message (type 80).
package cn.wildfirechat.message.notification;

import android.os.Parcel;

import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.core.ContentTag;
import cn.wildfirechat.message.core.MessagePayload;
import cn.wildfirechat.message.core.PersistFlag;

@ContentTag(type = 80, flag = PersistFlag.Persist)
public class RecallMessageContent extends NotificationMessageContent {
    public String operatorId;
    /** messageUid of the recalled message. */
    public long messageUid;

    public RecallMessageContent() {
    }

    public RecallMessageContent(String operatorId, long messageUid) {
        this.operatorId = operatorId;
        this.messageUid = messageUid;
    }

    @Override
    public MessagePayload encode() {
        MessagePayload payload = new MessagePayload();
        payload.content = operatorId;
        payload.binaryContent = String.valueOf(messageUid).getBytes();
        return payload;
    }

    @Override
    public void decode(MessagePayload payload) {
        operatorId = payload.content;
        messageUid = payload.binaryContent == null ? 0 : Long.parseLong(new String(payload.binaryContent));
    }

    @Override
    public String digest(Message message) {
        return "[recalled]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(operatorId);
        dest.writeLong(messageUid);
    }

    public static final Creator<RecallMessageContent> CREATOR = new Creator<RecallMessageContent>() {
        @Override
        public RecallMessageContent createFromParcel(Parcel in) {
            RecallMessageContent c = new RecallMessageContent();
            c.mentionedType = in.readInt();
            c.mentionedTargets = in.createStringArrayList();
            c.extras = in.readString();
            c.pushContent = in.readString();
            c.operatorId = in.readString();
            c.messageUid = in.readLong();
            return c;
        }

        @Override
        public RecallMessageContent[] newArray(int size) {
            return new RecallMessageContent[size];
        }
    };
}
