/*
 * Room queries over the reports table; the list query leaves out image data, while the lookup by
 * id loads the whole row.
 */
package com.obritra.app

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface ReportDao {

    /**
     * Newest date first; among reports with the same date, the higher id comes first.
     */
    @Query("SELECT id, name, date FROM reports ORDER BY date DESC, id DESC")
    suspend fun getAll(): List<ReportNoImages>

    @Query("SELECT * FROM reports WHERE id = :id LIMIT 1")
    suspend fun getByID(id: Long): Report?

    @Query("DELETE FROM reports")
    suspend fun deleteAll()

    @Insert
    suspend fun insert(report: Report): Long

    @Query("SELECT COUNT(*) FROM reports")
    suspend fun count(): Int

    @Delete
    suspend fun delete(report: Report)

    @Query("DELETE FROM reports WHERE id = :id")
    suspend fun delete(id: Long)
}
