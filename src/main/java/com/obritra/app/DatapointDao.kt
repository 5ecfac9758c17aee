package com.obritra.app

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Upsert

/**
 * Every value read or written here is in the biomarker's first unit.
 */
@Dao
interface DatapointDao {

    /**
     * The newest datapoint by date; on equal dates, the later insert.
     */
    @Query("SELECT * FROM Datapoint WHERE biomarker = :biomarker ORDER BY date DESC, id DESC LIMIT 1")
    suspend fun getLastByBiomarker(biomarker: Biomarker): Datapoint?

    /**
     * Oldest first, as the chart draws them.
     */
    @Query("SELECT * FROM Datapoint WHERE biomarker = :biomarker ORDER BY date ASC, id ASC")
    suspend fun getByBiomarker(biomarker: Biomarker): List<Datapoint>

    /**
     * Rows come back in insertion order.
     */
    @Query("SELECT * FROM Datapoint WHERE reportId = :reportId ORDER BY id")
    suspend fun getByReport(reportId: Long): List<Datapoint>

    /**
     * An empty list inserts nothing.
     */
    @Insert
    suspend fun insertAll(datapoints: List<Datapoint>)

    /**
     * An id of 0 inserts a new row. An id that already exists updates that row in place.
     */
    @Upsert
    suspend fun upsert(datapoint: Datapoint)
}
