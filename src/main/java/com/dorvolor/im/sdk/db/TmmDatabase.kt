/*
 * Gives one shared Room database holding attachment rows, built on the first getDatabase call and
 * reused afterwards.
 */
package com.dorvolor.im.sdk.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import app.attachment.dao.AttachmentDao
import app.attachment.entity.AttachmentEntity

@Database(
    entities = [AttachmentEntity::class],
    version = 1
)
abstract class TmmDatabase : RoomDatabase() {

    abstract val dao: AttachmentDao

    companion object {

        @Volatile
        private var instance: TmmDatabase? = null

        fun buildDatabase(context: Context): TmmDatabase = Room.databaseBuilder(
            context, TmmDatabase::class.java,
            "tmm-db"
        ).build()

        /**
         * Volatile plus the second null check inside synchronized stop two racing threads from
         * each building a database; buildDatabase itself always builds a new one.
         */
        fun getDatabase(context: Context): TmmDatabase =
            instance ?: synchronized(this) {
                instance ?: buildDatabase(context).also { instance = it }
            }
    }
}
