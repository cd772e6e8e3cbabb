// Stand-in for the IM client SDK (cn.wildfirechat.message.MessageContent): the base of every message content; type and flag come from its ContentTag.
package cn.wildfirechat.message;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import cn.wildfirechat.message.core.ContentTag;
import cn.wildfirechat.message.core.MessagePayload;
import cn.wildfirechat.message.core.PersistFlag;

public abstract class MessageContent implements Parcelable {
    /** 0 none, 1 the users in mentionedTargets, 2 everyone. */
    public int mentionedType;
    public List<String> mentionedTargets;
    /** Free text carried with the content (the client copies it to and from MessagePayload.extra). */
    public String extras;
    public String pushContent;

    public abstract MessagePayload encode();

    public abstract void decode(MessagePayload payload);

    public abstract String digest(Message message);

    public int getType() {
        ContentTag tag = getClass().getAnnotation(ContentTag.class);
        if (tag == null) throw new IllegalStateException(getClass().getName() + " has no @ContentTag");
        return tag.type();
    }

    public PersistFlag getPersistFlag() {
        ContentTag tag = getClass().getAnnotation(ContentTag.class);
        return tag == null ? PersistFlag.Persist : tag.flag();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mentionedType);
        dest.writeStringList(mentionedTargets);
        dest.writeString(extras);
        dest.writeString(pushContent);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(type=" + getType() + ")";
    }
}
