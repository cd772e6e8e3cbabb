// Stand-in for the IM client SDK (cn.wildfirechat.message.Message): one message of a conversation as the client keeps it.
package cn.wildfirechat.message;

import android.os.Parcel;
import android.os.Parcelable;

import cn.wildfirechat.message.core.MessageDirection;
import cn.wildfirechat.message.core.MessageStatus;
import cn.wildfirechat.model.Conversation;

public class Message implements Parcelable {
    /** Local id, 0 until the client stores the message. */
    public long messageId;
    public Conversation conversation;
    public String sender;
    /** When set, only these members of a group receive the message. */
    public String[] toUsers;
    public MessageContent content;
    public MessageDirection direction = MessageDirection.Send;
    public MessageStatus status = MessageStatus.Sending;
    /** Unique id across clients, given when the message is sent. */
    public long messageUid;
    public long serverTime;
    public String localExtra;

    public Message() {
    }

    public String digest() {
        // Here a message with no content gives an empty digest, whereas the SDK's digest calls
        // content.digest directly, with no null check.
        return content == null ? "" : content.digest(this);
    }

    protected Message(Parcel in) {
        messageId = in.readLong();
        conversation = in.readParcelable(Conversation.class.getClassLoader());
        sender = in.readString();
        toUsers = in.createStringArray();
        content = in.readParcelable(getClass().getClassLoader());
        direction = MessageDirection.values()[in.readInt()];
        status = MessageStatus.values()[in.readInt()];
        messageUid = in.readLong();
        serverTime = in.readLong();
        localExtra = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(messageId);
        dest.writeParcelable(conversation, flags);
        dest.writeString(sender);
        dest.writeStringArray(toUsers);
        dest.writeParcelable(content, flags);
        dest.writeInt(direction.ordinal());
        dest.writeInt(status.ordinal());
        dest.writeLong(messageUid);
        dest.writeLong(serverTime);
        dest.writeString(localExtra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    @Override
    public String toString() {
        return "Message(id=" + messageId + ", uid=" + messageUid + ", " + conversation + ", sender=" + sender
                + ", " + direction + ", " + status + ", time=" + serverTime + ", " + content + ")";
    }
}
