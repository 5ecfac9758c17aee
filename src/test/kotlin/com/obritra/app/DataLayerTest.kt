/*
 * Tests the storage layer under Robolectric with the host rule. It covers the report and datapoint
 * tables, the cascade on delete, storing an edited value given in another unit, and data surviving
 * a new activity. It also checks the ranges and unit factors of the biomarker table. Each test
 * first builds MainActivity, then uses the database and the preference store through platform.
 */
package com.obritra.app

import androidx.compose.runtime.mutableStateOf
import com.obritra.app.pages.saveDatapoint
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.AppHost

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    @get:Rule
    val host = AppHost()

    /**
     * Building the activity a second time is how storedValuesAndDatabaseOutliveARestart models a
     * restart.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private val march = LocalDate(2026, 3, 14)
    private val may = LocalDate(2026, 5, 2)

    @Test
    fun reportsAndDatapointsAreStoredFoundAndDeletedTogether() = runBlocking {
        start()
        val reports = platform.database.reportDao()
        val datapoints = platform.database.datapointDao()
        // insert returns the new row id, which the datapoints then use as their reportId.
        val older = reports.insert(Report("March", march, listOf("page1", "page2")))
        val newer = reports.insert(Report("May", may, emptyList()))
        datapoints.insertAll(listOf(
            Datapoint(Biomarker.GLUCOSE, 92.0, "mg/dL", march, older),
            Datapoint(Biomarker.HEMOGLOBIN, 13.5, "g/dL", march, older),
            Datapoint(Biomarker.GLUCOSE, 104.0, "mg/dL", may, newer),
        ))

        assertEquals(Report("March", march, listOf("page1", "page2"), older), reports.getByID(older))
        // getAll lists the later date first and carries no images.
        assertEquals(listOf(ReportNoImages(newer, "May", may), ReportNoImages(older, "March", march)), reports.getAll())
        // Within a report, rows come back in insert order by id.
        assertEquals(listOf(Biomarker.GLUCOSE, Biomarker.HEMOGLOBIN), datapoints.getByReport(older).map { it.biomarker })
        // Rows for one biomarker come back oldest date first.
        assertEquals(listOf(92.0, 104.0), datapoints.getByBiomarker(Biomarker.GLUCOSE).map { it.value })
        // A delta of 0.0 demands exactly the stored value.
        assertEquals(104.0, datapoints.getLastByBiomarker(Biomarker.GLUCOSE)!!.value, 0.0)
        assertNull(datapoints.getLastByBiomarker(Biomarker.PLATELETS))

        // Deleting the report removes its two datapoints through the foreign key cascade, leaving
        // one report.
        reports.delete(older)
        assertNull(reports.getByID(older))
        assertEquals(emptyList<Datapoint>(), datapoints.getByReport(older))
        assertEquals(1, reports.count())
    }

    @Test
    fun editedValueInAnotherUnitIsStoredConvertedAndReadBackAsEntered() = runBlocking {
        start()
        val reportID = platform.database.reportDao().insert(Report("March", march, emptyList()))
        platform.database.datapointDao().insertAll(listOf(Datapoint(Biomarker.GLUCOSE, 90.0, "mg/dL", march, reportID)))
        val stored = platform.database.datapointDao().getByReport(reportID).single()
        val shown = mutableStateOf(emptyList<Datapoint>())

        // The edit keeps the datapoint's id and enters 5.5 mmol/L, which is stored as 5.5 × 18.016
        // = 99.088 mg/dL.
        saveDatapoint(stored, reportID, mutableStateOf(Biomarker.GLUCOSE), mutableStateOf(5.5), mutableStateOf("mmol/L"), shown)

        val edited = shown.value.single()
        assertEquals(stored.id, edited.id)
        assertEquals(5.5 * 18.016, edited.value, 1e-9)
        // getValue divides by the unit's factor, giving back 5.5 in mmol/L and 99.088 in mg/dL,
        // whose factor is 1.0.
        assertEquals(5.5, edited.getValue("mmol/L"), 1e-9)
        assertEquals(99.088, edited.getValue("mg/dL"), 1e-9)
    }

    @Test
    fun storedValuesAndDatabaseOutliveARestart() {
        start()
        runBlocking {
            platform.dataStoreUtils.setString("name", "Jane")
            platform.dataStoreUtils.setInt("setupStage", 1)
            platform.dataStoreUtils.setLong("birthday", 9000L)
            // A value already stored under the name is kept.
            platform.dataStoreUtils.setLong("birthday", 1L, onlyIfAbsent = true)
            platform.database.reportDao().insert(Report("March", march, emptyList()))
        }
        // The second activity must read the preferences and the report written by the first one.
        start()
        assertEquals("Jane", platform.dataStoreUtils.getString("name"))
        assertEquals(1, platform.dataStoreUtils.getInt("setupStage"))
        assertEquals(9000L, platform.dataStoreUtils.getLong("birthday"))
        // A name that was never written reads back as null.
        assertNull(platform.dataStoreUtils.getBoolean("missing"))
        assertEquals(1, runBlocking { platform.database.reportDao().count() })
    }

    @Test
    fun rangesTellLowBorderlineAndHighValuesApart() {
        // Picks the first range that holds the value; a value outside every range makes first
        // throw.
        fun rangeOf(biomarker: Biomarker, value: Double) =
            biomarker.normalRanges.entries.first { value in it.value }.key
        assertEquals(RangeType.BAD_LOW, rangeOf(Biomarker.GLUCOSE, 60.0))
        assertEquals(RangeType.NORMAL, rangeOf(Biomarker.GLUCOSE, 92.0))
        assertEquals(RangeType.BORDERLINE_HIGH, rangeOf(Biomarker.GLUCOSE, 110.0))
        assertEquals(RangeType.BAD_HIGH, rangeOf(Biomarker.GLUCOSE, 180.0))
        // On a shared bound the first range decides.
        assertEquals(RangeType.NORMAL, rangeOf(Biomarker.GLUCOSE, 100.0))
        for (biomarker in Biomarker.entries) {
            assertEquals(biomarker, Biomarker.fromDisplayName(biomarker.displayName))
            // Each first unit must have factor 1.0, and each factor map must list exactly that
            // biomarker's unit options.
            assertEquals(1.0, biomarker.conversionFactors[biomarker.unitOptions.first()]!!, 0.0)
            assertEquals(biomarker.unitOptions.toSet(), biomarker.conversionFactors.keys)
        }
        // An unknown display name yields null.
        assertNull(Biomarker.fromDisplayName("Unknown"))
    }
}
