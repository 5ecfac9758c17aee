/*
 * Navigation route for the reports list; it carries no arguments.
 */
package com.obritra.app

import kotlinx.serialization.Serializable

@Serializable
object ReportsPage : Route
