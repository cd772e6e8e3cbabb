package app.attachment.dao;

import app.attachment.entity.AttachmentEntity;

public interface AttachmentDao {
    void insert(AttachmentEntity attachmentEntity);

    /**
     * Both finders return null when no row matches.
     */
    AttachmentEntity findByMessageId(long messageId);

    AttachmentEntity findByPathAndType(String path, int type);
}
