/*
 * Argument-free serializable singleton that implements the Route marker interface.
 */
package com.obritra.app

import kotlinx.serialization.Serializable

@Serializable
object SetupProfilePage : Route
