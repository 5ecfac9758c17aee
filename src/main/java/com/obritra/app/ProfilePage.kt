/*
 * Serializable route object used to navigate to the profile screen.
 */
package com.obritra.app

import kotlinx.serialization.Serializable

@Serializable
object ProfilePage : Route
