/*
 * Room database implementation with one table, t_contact, keyed by a non-null text contactUid.
 * createOpenHelper builds a version-1 RoomOpenHelper whose delegate creates, drops, validates and
 * opens that schema, and passes it as the callback to the configured SQLite open-helper factory.
 * The delegate forwards create, open and destructive-migration events to any registered
 * RoomDatabase callbacks. onOpen also stores the live handle and starts invalidation tracking.
 */
package com.dorvolor.api.db;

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

public final class TmmDatabase_Impl extends TmmDatabase {
    @Override
    public void clearAllTables() {
        // Deletes rows but keeps the table, so the schema stays valid after clearing.
        getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `t_contact`");
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        final HashMap hashtable = new HashMap(0);
        // The empty maps mean no shadow tables and no view-to-table links, so observers can watch
        // only t_contact.
        return new InvalidationTracker(this, hashtable, new HashMap(0), new String[]{"t_contact"});
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
        // The 1 given to Delegate is the schema version. A stored database at another version goes
        // through migration, which calls onPreMigrate and may call dropAllTables and then
        // createAllTables.
        final RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(final SupportSQLiteDatabase supportSqLiteDatabase) {
                supportSqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `t_contact` (`contactUid` TEXT NOT NULL, PRIMARY KEY(`contactUid`))");
                supportSqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 stores the schema identity hash. On open, RoomOpenHelper compares it with
                // the hash passed below to catch a schema change made without a version bump.
                supportSqLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '66d68d712bad129f018242151f51d5f6')");
            }

            @Override
            public void dropAllTables(final SupportSQLiteDatabase supportSqLiteDatabase) {
                supportSqLiteDatabase.execSQL("DROP TABLE IF EXISTS `t_contact`");
                if (TmmDatabase_Impl.this.mCallbacks != null) {
                    for (int size = TmmDatabase_Impl.this.mCallbacks.size(), i = 0; i < size; ++i) {
                        ((RoomDatabase.Callback) TmmDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(supportSqLiteDatabase);
                    }
                }
            }

            @Override
            public void onCreate(final SupportSQLiteDatabase supportSqLiteDatabase) {
                if (TmmDatabase_Impl.this.mCallbacks != null) {
                    for (int size = TmmDatabase_Impl.this.mCallbacks.size(), i = 0; i < size; ++i) {
                        ((RoomDatabase.Callback) TmmDatabase_Impl.this.mCallbacks.get(i)).onCreate(supportSqLiteDatabase);
                    }
                }
            }

            @Override
            public void onOpen(final SupportSQLiteDatabase supportSqLiteDatabase) {
                // The handle is stored before tracking starts and before callbacks run, so both
                // see an open database.
                TmmDatabase_Impl.this.mDatabase = supportSqLiteDatabase;
                TmmDatabase_Impl.this.internalInitInvalidationTracker(supportSqLiteDatabase);
                if (TmmDatabase_Impl.this.mCallbacks != null) {
                    for (int size = TmmDatabase_Impl.this.mCallbacks.size(), i = 0; i < size; ++i) {
                        ((RoomDatabase.Callback) TmmDatabase_Impl.this.mCallbacks.get(i)).onOpen(supportSqLiteDatabase);
                    }
                }
            }

            @Override
            public void onPostMigrate(final SupportSQLiteDatabase supportSqLiteDatabase) {
            }

            @Override
            public void onPreMigrate(final SupportSQLiteDatabase supportSqLiteDatabase) {
                // Removes Room's full-text-search sync triggers before migration steps run.
                DBUtil.dropFtsSyncTriggers(supportSqLiteDatabase);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase supportSqLiteDatabase) {
                final HashMap<String, TableInfo.Column> hashMap = new HashMap<String, TableInfo.Column>(1);
                // Arguments: name, type, notNull true, primary-key position 1, no default value,
                // created-from-entity flag 1.
                hashMap.put("contactUid", new TableInfo.Column("contactUid", "TEXT", true, 1, null, 1));
                final TableInfo expected = new TableInfo("t_contact", hashMap, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo read = TableInfo.read(supportSqLiteDatabase, "t_contact");
                // Any difference in columns, foreign keys or indices fails validation, and the
                // message shows both the expected and the found table.
                if (!expected.equals(read)) {
                    return new RoomOpenHelper.ValidationResult(false, "t_contact(com.dorvolor.api.db.ContactDbo).\n Expected:\n" + expected + "\n Found:\n" + read);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "66d68d712bad129f018242151f51d5f6", "711743765d72626e7a5e4e1d212719e2");
        final SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        builder.name(configuration.name);
        // Makes the RoomOpenHelper the SQLite callback, so create, upgrade and open events reach
        // the delegate above.
        builder.callback(openHelper);
        return configuration.sqliteOpenHelperFactory.create(builder.build());
    }
}
