/*
 * Room type converters that store a LocalDate as a Long of days since 1970-01-01 (so 1970-01-02
 * becomes 1) and a string list as one JSON array text, each read back by its inverse.
 */
package com.obritra.app

import androidx.room.TypeConverter
import kotlinx.datetime.LocalDate
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class Converters {
    @TypeConverter
    fun fromLocalDate(value: LocalDate): Long = value.toEpochDays()

    @TypeConverter
    fun toLocalDate(value: Long): LocalDate = LocalDate.fromEpochDays(value)

    @TypeConverter
    fun fromList(value: List<String>): String = Json.encodeToString(value)

    /**
     * Throws if the stored text is not a JSON array of strings.
     */
    @TypeConverter
    fun toList(value: String): List<String> = Json.decodeFromString(value)
}
