/*
 * Serializable data holder for a single piece of text.
 */
package com.obritra.app

import kotlinx.serialization.Serializable

@Serializable
data class ResponsePart(val text: String)
