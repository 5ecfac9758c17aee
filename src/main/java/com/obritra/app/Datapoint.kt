package com.obritra.app

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import kotlinx.datetime.LocalDate

/**
 * One measured value, stored in the biomarker's first unit; [unit] is the unit it was entered in.
 * Deleting the report deletes its datapoints.
 */
@Entity(
    foreignKeys = [ForeignKey(
        entity = Report::class,
        parentColumns = ["id"],
        childColumns = ["reportId"],
        onDelete = ForeignKey.CASCADE,
    )]
)
/**
 * An id of 0 marks a row that is not yet stored, and on insert the database assigns the id. For
 * example, a stored 201.084 gives about 5.2 from getValue("mmol/L") for Total Cholesterol.
 */
data class Datapoint(
    val biomarker: Biomarker,
    val value: Double,
    val unit: String,
    val date: LocalDate,
    val reportId: Long,
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
) {
    /**
     * The stored value in [unit]; throws if the biomarker has no such unit.
     */
    fun getValue(unit: String): Double = value / biomarker.conversionFactors[unit]!!
}
