/*
 * Room database at schema version 1 holding only the VenusModelRecord table, reached through
 * VenusModelDao.
 */
package com.midaza.venus.db

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [VenusModelRecord::class], version = 1)
abstract class VenusModelDatabase : RoomDatabase() {
    abstract fun getVenusModelDao(): VenusModelDao
}
