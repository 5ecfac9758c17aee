package com.obritra.app.pages

import androidx.compose.runtime.MutableState
import com.obritra.app.Biomarker
import com.obritra.app.Datapoint
import com.obritra.app.platform

/**
 * Throws if the chosen unit has no entry in the biomarker's conversion factors.
 */
suspend fun saveDatapoint(datapoint: Datapoint, reportID: Long, biomarker: MutableState<Biomarker>, value: MutableState<Double>, unit: MutableState<String>, datapoints: MutableState<List<Datapoint>>) {
    // copy keeps the date, reportId and id, so the upsert replaces the existing row. For example,
    // Hemoglobin entered as 135 g/L is stored as 13.5.
    val dao = platform.database.datapointDao()
    // The stored value is converted with the factor of the chosen unit
    val changedDatapoint = datapoint.copy(
        biomarker.value,
        value.value * biomarker.value.conversionFactors[unit.value]!!,
        unit.value
    )
    // Inserts a new row or replaces the existing one with the same key.
    dao.upsert(changedDatapoint)  // Updates
    // Re-reads the report's rows so the list reflects the upsert.
    datapoints.value = platform.database.datapointDao().getByReport(reportID)  // Gets the new values
}
