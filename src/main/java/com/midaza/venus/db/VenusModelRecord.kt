package com.midaza.venus.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 引擎资源表
 *
 */
@Entity(tableName = "venus_model")
data class VenusModelRecord (
        @PrimaryKey
        @ColumnInfo(name = "type")
        val type: String,
        @ColumnInfo(name = "zipUrl")
        val zipUrl: String,
        @ColumnInfo(name = "md5")
        val md5 : String,
        @ColumnInfo(name = "version")
        val version: String,
        @ColumnInfo(name = "fileList")
        val fileList: String?
)
