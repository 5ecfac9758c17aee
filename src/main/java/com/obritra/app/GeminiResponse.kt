package com.obritra.app

import kotlinx.serialization.Serializable

/**
 * The analyzer's reply: candidates, each with content made of parts.
 */
@Serializable
data class GeminiResponse(val candidates: List<Candidate> = emptyList())

/**
 * Content and parts default to null, so a reply without them still decodes.
 */
@Serializable
data class Candidate(val content: Content? = null)

@Serializable
data class Content(val parts: List<ResponsePart>? = null)
