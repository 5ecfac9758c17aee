/*
 * Seeds the app's stored state directly (a setup stage, a profile, and reports that each carry one
 * rendered PDF page), then restarts the app and drives the reports list, report detail, biomarker
 * chart and profile screens. startWith writes through the data store and storeReport before
 * relaunching, so each test meets the app as a returning user would. The stage decides which
 * screen opens first. The failing-analysis test stops the analyzer only around its picker step.
 */
package com.obritra.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.click
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import com.obritra.app.pages.storeReport
import io.github.vinceglb.filekit.PlatformFile
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.AppHost

@RunWith(RobolectricTestRunner::class)
class ScreensTest : AppUiTest() {
    /** Stores a finished setup and [reports] with one rendered page each, then starts the app again. */
    private fun startWith(stage: Int, vararg reports: LabReport) {
        launch()
        // The page is rendered from the lab PDF inside offMain, so the main looper keeps turning
        // while it renders; every stored report shares this page.
        val page = offMain { platform.toImages(PlatformFile(makePdf(labPage))) }
        runBlocking {
            // Stage 1 leaves the app asking for a first report, as the next test shows; stage 2
            // opens Home.
            platform.dataStoreUtils.setInt("setupStage", stage)
            platform.dataStoreUtils.setString("name", "Jane Doe")
            platform.dataStoreUtils.setLong("birthday", LocalDate(1990, 4, 15).toEpochDays())
            reports.forEach { storeReport(it, page) }
        }
        // Relaunching makes the app start from the seeded state.
        scenario.close()
        launch()
    }

    @Test
    fun startAfterProfileOnlyAsksForFirstReportAndToldWhenAnalysisFails() {
        startWith(1)
        waitFor("Add Your First Report")
        AppHost.stopAnalyzer()
        // The finally block restarts the analyzer even when a wait fails, so later tests can still
        // analyse.
        try {
            compose.onNodeWithText("Pick PDF").performClick()
            answerPicker(activity(), makePdf(labPage))
            waitFor("could not be analysed", substring = true)
        } finally {
            AppHost.startAnalyzer()
        }
        // A failed analysis stores no report and leaves the stage at 1, so the app still asks for
        // a first report.
        assertEquals(0, runBlocking { platform.database.reportDao().count() })
        assertEquals(1, platform.dataStoreUtils.getInt("setupStage"))
    }

    @Test
    fun reportsAreListedNewestFirstAddedFromPdfAndOpened() {
        // A smaller top means higher on screen, so the later-dated May report must be listed above
        // March.
        startWith(2, report("2026-03-14", "March report"), report("2026-05-02", "May report"))
        waitFor("Home")
        navTo("Reports")
        waitFor("March report")
        val top = { name: String -> compose.onNodeWithText(name).fetchSemanticsNode().boundsInRoot.top }
        assertTrue(top("May report") < top("March report"))

        compose.onNodeWithText("Add Report").performClick()
        answerPicker(activity(), makePdf(labPage))
        // The picked PDF is analysed by the analyzer, so the wait for a third stored report allows
        // up to 60 seconds.
        compose.waitUntil(60_000) { runBlocking { platform.database.reportDao().count() } == 3 }
        // Leaving Reports and coming back shows the list with the new report.
        navTo("Home")
        navTo("Reports")
        waitFor("City Lab Blood Report")
        // The report built from the PDF, whose page is dated 2026-03-14, lands below the May
        // report.
        assertTrue(top("City Lab Blood Report") > top("May report"))

        compose.onNodeWithText("May report").performClick()
        // The report's 2026-05-02 date is shown as May 2, 2026.
        waitFor("May 2, 2026")
        compose.onNodeWithContentDescription("Back").performClick()
        navTo("Profile")
        waitFor("Jane Doe")
        navTo("Home")
        waitFor("Summary")
    }

    @Test
    fun reportShowsValuesEditsThemShowsImagesAndIsDeleted() {
        startWith(2, report("2026-03-14", "March report", ReportDataPoint("Glucose", 92.0, "mg/dL")))
        navTo("Reports")
        waitFor("March report")
        compose.onNodeWithText("March report").performClick()
        waitFor("March 14, 2026")
        compose.onNodeWithText("Expand All").performClick()
        // A long press on a value opens its edit dialog.
        compose.onNodeWithText("Glucose").performTouchInput { longClick() }

        val quantity = compose.onNode(hasSetTextAction() and hasText("Quantity"))
        quantity.performTextReplacement("abc")
        compose.onNodeWithText("Enter a number.").assertExists()
        compose.onNodeWithText("Save").assertIsNotEnabled()
        quantity.performTextReplacement("5.5")
        // Opens the unit menu at mg/dL and chooses mmol/L.
        compose.onNodeWithText("mg/dL").performClick()
        compose.onNodeWithText("mmol/L").performClick()
        compose.onNodeWithText("Save").performClick()
        waitFor("mmol/L", substring = true)
        compose.onNode(hasText("5.5", substring = true)).assertExists()
        // The database holds 99.088 for the 5.5 mmol/L typed, which is 5.5 × 18.016, compared
        // within 1e-9.
        assertEquals(99.088, runBlocking { platform.database.datapointDao().getLastByBiomarker(Biomarker.GLUCOSE) }!!.value, 1e-9)

        // Another biomarker brings its own units.
        compose.onNodeWithText("Glucose").performTouchInput { longClick() }
        // The Glucose inside the dialog is its biomarker field; the same text also appears in the
        // list behind the dialog.
        compose.onNode(hasText("Glucose") and hasAnyAncestor(isDialog())).performClick()
        compose.onNodeWithText("Hemoglobin A1c").performClick()
        // Switching to Hemoglobin A1c offers % as the unit, and the typed 5.5 is kept and saved
        // with it.
        compose.onNodeWithText("%").assertExists()
        compose.onNodeWithText("Save").performClick()
        waitFor("5.5 %", substring = true)
        assertEquals("%", runBlocking { platform.database.datapointDao().getLastByBiomarker(Biomarker.HBA1C) }!!.unit)

        // Each seeded report has one page, so the Images tab should show "Image 1 of 1" once the
        // picture loads.
        compose.onNodeWithText("Images").performClick()
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasContentDescription("Image 1 of 1")).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText("Biomarkers").performClick()

        // The button described as Refresh removes the open report here; the wait ends when no
        // report is stored.
        compose.onNodeWithContentDescription("Refresh").performClick()
        compose.waitUntil { runBlocking { platform.database.reportDao().count() } == 0 }
        compose.onNodeWithContentDescription("Back").performClick()
        navTo("Reports")
        waitFor("Add Report")
        assertTrue(gone("March report"))
    }

    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun biomarkerShowsLatestValueAndItsHistory() {
        // Two reports share 2026-03-14, giving Platelets two points on one date, while HDL
        // Cholesterol has 55.0 on two dates; Glucose's latest value is May's 104.0.
        startWith(
            2,
            report("2026-03-14", "March report", ReportDataPoint("Glucose", 92.0, "mg/dL"), ReportDataPoint("Hemoglobin", 13.5, "g/dL"), ReportDataPoint("Platelets", 250.0, "K/uL")),
            report("2026-05-02", "May report", ReportDataPoint("Glucose", 104.0, "mg/dL"), ReportDataPoint("HDL Cholesterol", 55.0, "mg/dL")),
            report("2026-03-14", "March recheck", ReportDataPoint("Platelets", 300.0, "K/uL"), ReportDataPoint("HDL Cholesterol", 55.0, "mg/dL")),
        )
        waitFor("Expand All")
        compose.onNodeWithText("Expand All").performClick()
        waitFor("104.0 mg/dL")
        compose.onNodeWithText("Glucose").performClick()
        waitFor("Latest Measurement: 104.0 mg/dL")
        compose.onNodeWithText("Date: May 2, 2026").assertExists()
        compose.onNodeWithText(Biomarker.GLUCOSE.description).assertExists()

        // A tap on the chart selects the nearest point; a second tap on it clears the selection.
        val description = compose.onNodeWithText(Biomarker.GLUCOSE.description).fetchSemanticsNode().boundsInRoot
        // The tap lands mid-width, 200 px below the description card, inside the chart.
        val tap = Offset(compose.onRoot().fetchSemanticsNode().size.width / 2f, description.bottom + 200f)
        compose.onRoot().performTouchInput { click(tap) }
        waitFor("Selected Value", substring = true)
        compose.onRoot().performTouchInput { click(tap) }
        // Either Glucose value may have been selected first, so the wait checks that both are
        // gone.
        compose.waitUntil(10_000) { gone("Selected Value: 104.0 mg/dL") && gone("Selected Value: 92.0 mg/dL") }

        compose.onNodeWithContentDescription("Back").performClick()
        waitFor("Expand All")
        compose.onNodeWithText("Expand All").performClick()
        waitFor("13.5 g/dL")
        compose.onNodeWithText("Hemoglobin").performClick()
        // A biomarker with one measurement is labelled Only Measurement rather than Latest
        // Measurement.
        waitFor("Only Measurement: 13.5 g/dL")

        // Points on one date sit one above the other: a tap picks the nearer.
        val chartTop = openHistory("Platelets", Biomarker.PLATELETS)
        // At 60 px into the chart the nearer point is 300.0, and at 140 px it is 250.0.
        compose.onRoot().performTouchInput { click(Offset(width / 2f, chartTop + 60f)) }
        waitFor("Selected Value: 300.0 K/uL")
        compose.onRoot().performTouchInput { click(Offset(width / 2f, chartTop + 140f)) }
        waitFor("Selected Value: 250.0 K/uL")

        // Equal values sit on one level: a tap on the right picks the latest.
        val levelTop = openHistory("HDL Cholesterol", Biomarker.HDL_CHOLESTEROL)
        compose.onRoot().performTouchInput { click(Offset(width - 80f, levelTop + 100f)) }
        // Two "Date: May 2, 2026" texts must appear: one for the latest measurement and one for
        // the selected point.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Date: May 2, 2026")).fetchSemanticsNodes().size == 2 }
    }

    /** Goes from the Biomarker screen back to Home and on to [name]'s history; gives the chart's top. */
    private fun openHistory(name: String, biomarker: Biomarker): Float {
        // The caller is on a biomarker screen; Back returns to Home, whose list must be expanded
        // again before name can be reached.
        compose.onNodeWithContentDescription("Back").performClick()
        waitFor("Expand All")
        compose.onNodeWithText("Expand All").performClick()
        waitFor(name)
        compose.onNodeWithText(name).performClick()
        waitFor("Latest Measurement", substring = true)
        // Draws a frame, as a device does; the chart places its points as it draws.
        val root = activity().window.decorView
        // The bitmap only receives this drawing pass and is then dropped.
        root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))
        // The chart's card follows the description's card, 16 dp apart, and draws 16 dp inside it.
        return compose.onNodeWithText(biomarker.description).fetchSemanticsNode().boundsInRoot.bottom + 48f
    }

    @Test
    fun profileShowsAndSavesTheEditedName() {
        startWith(2)
        navTo("Profile")
        waitFor("April 15, 1990")
        waitFor("Jane Doe")
        val name = compose.onNode(hasSetTextAction() and hasText("Name"))
        // A name of a single space is rejected: the field reports an error and Save is hidden.
        name.performTextReplacement(" ")
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.Error)).assertExists()
        compose.onNodeWithContentDescription("Save").assertDoesNotExist()
        name.performTextReplacement("Janet Doe")
        compose.onNodeWithContentDescription("Save").performClick()
        // The test waits up to 10 seconds for the new name to reach the data store.
        compose.waitUntil(10_000) { platform.dataStoreUtils.getString("name") == "Janet Doe" }

        scenario.close()
        // After a restart, the profile shows the saved name.
        launch()
        navTo("Profile")
        waitFor("Janet Doe")
    }
}
