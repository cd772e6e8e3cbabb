/*
 * Immutable Room row for t_attachment, keyed by path, with an optional message id, type and url.
 * The main constructor rejects a null path, and the default-argument constructor fills the masked
 * fields and then delegates to it. equals and hashCode cover all four fields, so two entities with
 * the same path but different urls are not equal.
 */
package app.attachment.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Entity(tableName = "t_attachment")
public final class AttachmentEntity {

    public final Long messageId;
    /**
     * path is the primary key, so an insert under the REPLACE strategy with an existing path
     * overwrites that row.
     */
    @PrimaryKey
    @NonNull
    public final String path;
    public final Integer type;
    public final String url;

    public AttachmentEntity(Long messageId, String path, Integer type, String url) {
        // A null path throws here, before any field is set.
        Intrinsics.checkNotNullParameter(path, "path");
        this.messageId = messageId;
        this.path = path;
        this.type = type;
        this.url = url;
    }

    public final Long getMessageId() {
        return this.messageId;
    }

    public final String getPath() {
        return this.path;
    }

    public final Integer getType() {
        return this.type;
    }

    public final String getUrl() {
        return this.url;
    }

    // Default-argument constructor: mask bits select messageId = null, type = null and url = "".
    public AttachmentEntity(Long messageId, String path, Integer type, String url, int mask, DefaultConstructorMarker marker) {
        // path is never masked and passes straight through, so it still reaches the not-null
        // check.
        this((mask & 1) != 0 ? null : messageId, path, (mask & 4) != 0 ? null : type, (mask & 8) != 0 ? "" : url);
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof AttachmentEntity) {
                AttachmentEntity other = (AttachmentEntity) o;
                if (Intrinsics.areEqual(this.messageId, other.messageId) && Intrinsics.areEqual(this.path, other.path)
                        && Intrinsics.areEqual(this.type, other.type) && Intrinsics.areEqual(this.url, other.url)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        Long messageId = this.messageId;
        // Fields are mixed in declaration order, each step multiplied by 31, with null counting as
        // 0. For example, with only path "a" set (hash 97) the result is 97*31*31 = 93217.
        int result = (messageId != null ? messageId.hashCode() : 0) * 31;
        String path = this.path;
        result = (result + (path != null ? path.hashCode() : 0)) * 31;
        Integer type = this.type;
        result = (result + (type != null ? type.hashCode() : 0)) * 31;
        String url = this.url;
        return result + (url != null ? url.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "AttachmentEntity(messageId=" + this.messageId + ", path=" + this.path + ", type=" + this.type + ", url=" + this.url + ")";
    }
}
