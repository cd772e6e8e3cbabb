// Stand-in for the IM client SDK (cn.wildfirechat.message.UnknownMessageContent): keeps a received payload whose type no class is registered for.
package cn.wildfirechat.message;

import android.os.Parcel;

import cn.wildfirechat.message.core.MessagePayload;
import cn.wildfirechat.message.core.PersistFlag;

public class UnknownMessageContent extends MessageContent {
    private MessagePayload payload = new MessagePayload();

    @Override
    public MessagePayload encode() {
        return payload;
    }

    @Override
    public void decode(MessagePayload payload) {
        this.payload = payload;
    }

    @Override
    public String digest(Message message) {
        return payload.pushContent != null ? payload.pushContent : payload.searchableContent;
    }

    @Override
    public int getType() {
        return payload.type;
    }

    @Override
    public PersistFlag getPersistFlag() {
        return PersistFlag.Persist;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the type and two texts are parcelled in this stub, so binaryContent and the base
        // fields are lost; the SDK parcels the whole original payload.
        dest.writeInt(payload.type);
        dest.writeString(payload.searchableContent);
        dest.writeString(payload.pushContent);
    }

    public static final Creator<UnknownMessageContent> CREATOR = new Creator<UnknownMessageContent>() {
        @Override
        public UnknownMessageContent createFromParcel(Parcel in) {
            UnknownMessageContent c = new UnknownMessageContent();
            c.payload.type = in.readInt();
            c.payload.searchableContent = in.readString();
            c.payload.pushContent = in.readString();
            return c;
        }

        @Override
        public UnknownMessageContent[] newArray(int size) {
            return new UnknownMessageContent[size];
        }
    };
}
