package com.obritra.app

import kotlinx.datetime.LocalDate

/**
 * A report without its page images, for lists.
 */
data class ReportNoImages(
    val id: Long,
    val name: String,
    val date: LocalDate,
)
