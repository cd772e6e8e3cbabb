/*
 * Room DAO over the t_attachment table. It has an insert that replaces any row clashing on a
 * unique key, and two lookups that each return at most one row, or null when nothing matches.
 */
package app.attachment.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.attachment.entity.AttachmentEntity;

@Dao
public interface AttachmentDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AttachmentEntity attachmentEntity);

    @Query("SELECT * FROM t_attachment WHERE messageId = :messageId LIMIT 1")
    AttachmentEntity findByMessageId(long messageId);

    @Query("SELECT * FROM t_attachment WHERE path = :path AND type = :type LIMIT 1")
    AttachmentEntity findByPathAndType(String path, int type);
}
