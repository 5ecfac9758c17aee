package com.obritra.app.pages

import androidx.compose.runtime.MutableState
import com.obritra.app.Report
import com.obritra.app.platform

/**
 * Throws if report.value is null, so callers must hold a loaded report.
 */
suspend fun deleteReport(report: MutableState<Report?>) {  // Deletes the entire report
    platform.database.reportDao().delete(report.value!!.id)  // Deletes the report given by the ID
}
