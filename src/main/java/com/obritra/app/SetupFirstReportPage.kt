/*
 * Serializable singleton route with no arguments, marked by the Route interface.
 */
package com.obritra.app

import kotlinx.serialization.Serializable

@Serializable
object SetupFirstReportPage : Route
