/*
 * Decodes one lab report from JSON, mapping snake_case keys to properties, alongside its data
 * points.
 */
package com.obritra.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LabReport(
    @SerialName("report_date") val reportDate: String,
    @SerialName("patient_name") val patientName: String,
    @SerialName("report_name") val reportName: String,
    val datapoints: List<ReportDataPoint>,
)
