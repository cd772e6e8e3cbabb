/*
 * Abstract RoomDatabase subclass whose body declares no members.
 */
package com.dorvolor.api.db

import androidx.room.RoomDatabase

abstract class TmmDatabase : RoomDatabase() {

}
