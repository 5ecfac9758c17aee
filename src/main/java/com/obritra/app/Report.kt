/*
 * Room row for a stored report; leaving id at 0 lets the database generate one on insert.
 */
package com.obritra.app

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.datetime.LocalDate

@Entity(tableName = "reports")
data class Report(
    val name: String,
    val date: LocalDate,
    val images: List<String>,
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
)
