/*
 * Implements TmmDatabase on Room with one table, t_attachment, which holds AttachmentEntity rows
 * keyed by path. createOpenHelper gives Room the schema at version 1: it creates the tables for a
 * new file, validates an existing one and drops them on a destructive migration.
 * createInvalidationTracker names the table whose writes notify observers. getDao hands out one
 * AttachmentDaoImpl per database.
 */
package com.dorvolor.im.sdk.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

import app.attachment.dao.AttachmentDao;
import app.attachment.dao.AttachmentDaoImpl;

public final class TmmDatabase_Impl extends TmmDatabase {
    private volatile AttachmentDao _attachmentDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
        // The identity hash is written into room_master_table when the tables are created and
        // compared with the stored one on each later open; a file whose hash matches neither given
        // value is refused.
        final RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(final SupportSQLiteDatabase db) {
                // path is the only non-null column and the primary key, so a second row with the
                // same path conflicts; messageId, type and url may be null.
                db.execSQL("CREATE TABLE IF NOT EXISTS `t_attachment` (`messageId` INTEGER, `path` TEXT NOT NULL, `type` INTEGER, `url` TEXT, PRIMARY KEY(`path`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // OR REPLACE leaves a single hash row even when one is already there.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c9e3935c6051b8ca9da0c1365780e762')");
            }

            @Override
            public void dropAllTables(final SupportSQLiteDatabase db) {
                // Only t_attachment is dropped, and the callbacks hear of the destructive
                // migration after the drop.
                db.execSQL("DROP TABLE IF EXISTS `t_attachment`");
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            protected void onCreate(final SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(final SupportSQLiteDatabase db) {
                // mDatabase is set and the tracker started before user callbacks run, so an onOpen
                // callback can already use the database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(final SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
                // The expected columns mirror the CREATE TABLE: the boolean is not-null and the
                // number is the position in the primary key, 1 for path and 0 for the rest. A
                // difference in type, nullability or key, or a column extra or missing, fails the
                // check.
                final HashMap<String, TableInfo.Column> columns = new HashMap<String, TableInfo.Column>(4);
                columns.put("messageId", new TableInfo.Column("messageId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("path", new TableInfo.Column("path", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo expected = new TableInfo("t_attachment", columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo found = TableInfo.read(db, "t_attachment");
                if (!expected.equals(found)) {
                    // The message holds both schemas so the mismatch can be read from the failure
                    // Room raises with it.
                    return new RoomOpenHelper.ValidationResult(false, "t_attachment(app.attachment.entity.AttachmentEntity).\n Expected:\n" + expected + "\n Found:\n" + found);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "c9e3935c6051b8ca9da0c1365780e762", "c9e3935c6051b8ca9da0c1365780e762");
        final SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(openHelper)
                .build();
        return configuration.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only t_attachment is tracked; the two empty maps mean no shadow tables and no views.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0), "t_attachment");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread. Because endTransaction is in finally, a delete that throws
        // before setTransactionSuccessful is rolled back.
        super.assertNotMainThread();
        final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `t_attachment`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public AttachmentDao getDao() {
        // The field is volatile so a DAO built by one thread is seen by others, and the second
        // null check inside the lock keeps two threads from building two.
        if (_attachmentDao != null) {
            return _attachmentDao;
        }
        synchronized (this) {
            if (_attachmentDao == null) {
                _attachmentDao = new AttachmentDaoImpl(this);
            }
            return _attachmentDao;
        }
    }
}
