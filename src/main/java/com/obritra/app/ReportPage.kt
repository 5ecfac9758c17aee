package com.obritra.app

import kotlinx.serialization.Serializable

/**
 * Carries the id of the report to show.
 */
@Serializable
data class ReportPage(val reportID: Long) : Route
