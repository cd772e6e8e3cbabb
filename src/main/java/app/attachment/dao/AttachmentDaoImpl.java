/*
 * Implements the attachment DAO by hand on top of one RoomDatabase. The constructor prepares an
 * INSERT OR REPLACE adapter that binds the four entity fields in column order, and insert runs
 * that adapter inside a transaction. The two finders bind their arguments to a pooled query, read
 * the first result row by column name into a new AttachmentEntity, and always close the cursor and
 * release the query in finally. Every call asserts that it is not inside a suspending transaction
 * before touching the database.
 */
package app.attachment.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.attachment.entity.AttachmentEntity;

public final class AttachmentDaoImpl implements AttachmentDao {
    /**
     * Every statement and transaction in this class goes through this database.
     */
    public final RoomDatabase __db;
    public final EntityInsertionAdapter<AttachmentEntity> __insertionAdapterOfAttachmentEntity;

    public AttachmentDaoImpl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        // One adapter serves every insert. Placeholders 1 to 4 must stay in the same order as the
        // column list in createQuery, since bind fills them by index.
        this.__insertionAdapterOfAttachmentEntity = new EntityInsertionAdapter<AttachmentEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `t_attachment` (`messageId`,`path`,`type`,`url`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, AttachmentEntity attachmentEntity) {
                // Each nullable field is bound as SQL NULL when absent, because the typed bind
                // calls need a real value. type is an Integer widened to long, so 3 binds as 3L.
                if (attachmentEntity.getMessageId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindLong(1, attachmentEntity.getMessageId().longValue());
                }
                if (attachmentEntity.getPath() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, attachmentEntity.getPath());
                }
                if (attachmentEntity.getType() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindLong(3, (long) attachmentEntity.getType().intValue());
                }
                if (attachmentEntity.getUrl() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, attachmentEntity.getUrl());
                }
            }
        };
        new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM t_attachment where messageId=?";
            }
        };
    }

    @Override
    public void insert(AttachmentEntity attachmentEntity) {
        this.__db.assertNotSuspendingTransaction();
        // The write runs in an explicit transaction. If the insert throws,
        // setTransactionSuccessful is skipped and endTransaction in finally rolls the change back.
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfAttachmentEntity.insert(attachmentEntity);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public AttachmentEntity findByMessageId(long messageId) {
        AttachmentEntity attachmentEntity = null;
        // The query comes from Room's shared pool with room for one argument, so it has to be
        // released after use; the finally block does that.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT `t_attachment`.`messageId` AS `messageId`, `t_attachment`.`path` AS `path`, `t_attachment`.`type` AS `type`, `t_attachment`.`url` AS `url` FROM t_attachment where messageId=?", 1);
        acquire.bindLong(1, messageId);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            // Column positions are looked up by name, not assumed, and a missing column throws
            // before any row is read.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "messageId");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "path");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "type");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "url");
            // Only the first row is read, and with no row the method returns null. messageId and
            // type are checked with isNull first, so SQL NULL becomes a null Long or Integer
            // rather than 0.
            if (query.moveToFirst()) {
                Long valueOf = query.isNull(columnIndexOrThrow) ? null : Long.valueOf(query.getLong(columnIndexOrThrow));
                String string = query.getString(columnIndexOrThrow2);
                Integer valueOf2 = query.isNull(columnIndexOrThrow3) ? null : Integer.valueOf(query.getInt(columnIndexOrThrow3));
                String string2 = query.getString(columnIndexOrThrow4);
                attachmentEntity = new AttachmentEntity(valueOf, string, valueOf2, string2);
            }
        } finally {
            // The cursor is closed and then the query is released, so both are given back even
            // when reading throws.
            query.close();
            acquire.release();
        }
        return attachmentEntity;
    }

    @Override
    public AttachmentEntity findByPathAndType(String path, int type) {
        AttachmentEntity attachmentEntity = null;
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT `t_attachment`.`messageId` AS `messageId`, `t_attachment`.`path` AS `path`, `t_attachment`.`type` AS `type`, `t_attachment`.`url` AS `url` FROM t_attachment where path=? and type=?", 2);
        // A null path is bound as SQL NULL. In SQL, path = NULL is never true, so such a call
        // finds no row and returns null.
        if (path == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, path);
        }
        // type is widened to long for binding, so 2 becomes 2L. Reading and mapping then follow
        // the same steps as findByMessageId.
        acquire.bindLong(2, (long) type);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "messageId");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "path");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "type");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "url");
            if (query.moveToFirst()) {
                Long valueOf = query.isNull(columnIndexOrThrow) ? null : Long.valueOf(query.getLong(columnIndexOrThrow));
                String string = query.getString(columnIndexOrThrow2);
                Integer valueOf2 = query.isNull(columnIndexOrThrow3) ? null : Integer.valueOf(query.getInt(columnIndexOrThrow3));
                String string2 = query.getString(columnIndexOrThrow4);
                attachmentEntity = new AttachmentEntity(valueOf, string, valueOf2, string2);
            }
        } finally {
            query.close();
            acquire.release();
        }
        return attachmentEntity;
    }
}
