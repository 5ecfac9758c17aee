package com.obritra.app

import kotlinx.serialization.Serializable

/**
 * Carries the biomarker whose history is shown.
 */
@Serializable
data class BiomarkerPage(val biomarker: Biomarker) : Route
