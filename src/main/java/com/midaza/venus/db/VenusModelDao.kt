/*
 * Room data access for the venus_model table: load all rows or one by type, then insert, update
 * and delete records.
 */
package com.midaza.venus.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface VenusModelDao {
    @Query("SELECT * FROM VENUS_MODEL")
    fun loadAll(): List<VenusModelRecord>?

    @Query("SELECT * FROM VENUS_MODEL WHERE type =:type")
    fun loadVenusModelByType(type: String): VenusModelRecord?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun inserts(vararg user: VenusModelRecord)

    /**
     * Since type is the primary key, inserting a record whose type already exists replaces the
     * stored row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(record: VenusModelRecord)

    @Update
    fun update(record: VenusModelRecord)

    @Delete
    fun delete(record: VenusModelRecord)

}
