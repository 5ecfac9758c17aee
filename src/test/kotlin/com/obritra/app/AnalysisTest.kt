/*
 * Tests the path from a picked PDF to a parsed lab report under Robolectric. It covers rendering
 * pages to Base64 images, sending them to the analyzer that the host rule runs, and reading back
 * the structured result. Further tests cover a cancelled pick, an analysis that fails or cannot
 * reach the analyzer, and the JSON schema built from the biomarker list.
 */
package com.obritra.app

import android.graphics.BitmapFactory
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.AppHost
import kotlin.io.encoding.Base64

@RunWith(RobolectricTestRunner::class)
class AnalysisTest {
    @get:Rule
    val host = AppHost()

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun pickedPdfIsRenderedSentAndReadBack() {
        val file = pickFile(activity, makePdf(labPage))!!
        val images = offMain { platform.toImages(file) }
        assertEquals(1, images.size)
        val page = Base64.decode(images[0])
        // Each image is Base64 text of an encoded bitmap, and the page is expected to render 512
        // pixels wide.
        assertEquals(512, BitmapFactory.decodeByteArray(page, 0, page.size).width)

        val report = runBlocking { analyzeImages(images) }!!
        assertEquals("2026-03-14", report.reportDate)
        assertEquals("Jane Doe", report.patientName)
        // Values come back in the unit printed on the page; conversion happens only when
        // storeReport saves them, where 5.2 mmol/L becomes 201.084 mg/dL.
        assertEquals(
            listOf(
                ReportDataPoint("Glucose", 92.0, "mg/dL"),
                ReportDataPoint("Triglycerides", 180.0, "mg/dL"),
                ReportDataPoint("Hemoglobin", 13.5, "g/dL"),
                ReportDataPoint("Total Cholesterol", 5.2, "mmol/L"),
            ),
            report.datapoints
        )
    }

    @Test
    fun everyPageBecomesOneImageAndPagesWithoutBiomarkersGiveNoDatapoints() {
        val file = pickFile(activity, makePdf(listOf("Patient: John Roe", "Date: 2025-11-02"), listOf("Notes only")))!!
        val images = offMain { platform.toImages(file) }
        assertEquals(2, images.size)
        val report = runBlocking { analyzeImages(images) }!!
        assertEquals("John Roe", report.patientName)
        assertTrue(report.datapoints.isEmpty())
    }

    @Test
    fun cancelledPickGivesNoFile() {
        // Passing null bytes stands for the user dismissing the picker.
        assertNull(pickFile(activity, null))
    }

    @Test
    fun failedAnalysisGivesNull() {
        // The service rejects images it cannot read, and the reply then holds no candidate.
        assertNull(runBlocking { analyzeImages(listOf("not an image")) })
        // With the analyzer stopped, the request fails outright; the finally block starts it again
        // so later tests find it running.
        AppHost.stopAnalyzer()
        try {
            assertNull(runBlocking { analyzeImages(listOf("")) })
        } finally {
            AppHost.startAnalyzer()
        }
    }

    @Test
    fun schemaListsEveryBiomarkerAndEachUnitOnce() {
        val items = generateBiomarkerSchemaForGemini()["properties"]!!.jsonObject["datapoints"]!!
            .jsonObject["items"]!!.jsonObject["properties"] as JsonObject
        // toString on a JSON string keeps its quotes, which trim removes.
        val names = items["biomarker_name"]!!.jsonObject["enum"]!!.jsonArray.map { it.toString().trim('"') }
        val units = items["unit"]!!.jsonObject["enum"]!!.jsonArray.map { it.toString().trim('"') }
        assertEquals(Biomarker.entries.map { it.displayName }, names)
        // Units shared by several biomarkers, such as mg/dL, must appear only once.
        assertEquals(units.distinct(), units)
        assertTrue(units.containsAll(Biomarker.entries.flatMap { it.unitOptions }))
    }
}
