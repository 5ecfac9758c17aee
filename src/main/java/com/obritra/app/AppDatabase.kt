/*
 * Room database over the Datapoint and reports tables at schema version 2, one DAO per entity.
 */
package com.obritra.app

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(entities = [Datapoint::class, Report::class], version = 2)
@TypeConverters(Converters::class)
abstract class AppDatabase: RoomDatabase() {
    abstract fun datapointDao(): DatapointDao
    abstract fun reportDao(): ReportDao
}
