package com.obritra.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One biomarker value as the analyzer reads it from the report, under the schema's keys.
 */
@Serializable
data class ReportDataPoint(
    @SerialName("biomarker_name") val biomarkerName: String,
    val quantity: Double,
    val unit: String,
)
