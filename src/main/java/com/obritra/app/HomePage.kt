/*
 * Navigation route for the home screen; it carries no arguments.
 */
package com.obritra.app

import kotlinx.serialization.Serializable

@Serializable
object HomePage : Route
