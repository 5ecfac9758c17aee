/*
 * Drives a fresh install through the profile and first-report setup screens, checks each value
 * read from the generated lab PDF and its status, then relaunches to confirm the app opens
 * straight on its summary.
 */
package com.obritra.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Effects resume on the main thread, as on a device, where the setup screens navigate from them.
@RunWith(RobolectricTestRunner::class)
class FirstStartTest : AppUiTest(Dispatchers.Main) {
    // A tall screen, so that every expanded section is composed.
    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    fun firstStartSetsUpProfileAndFirstReportThenOpensHome() {
        launch()
        waitFor("Tell Us About Yourself")
        compose.onNode(hasSetTextAction() and hasText("Name")).performTextReplacement("Jane Doe")
        // With only a name typed, no Save is shown; the test clicks Save only after a birthday is
        // also picked.
        assertTrue(gone("Save"))
        compose.onNodeWithText("Birthday").performClick()
        // Picks the 15th of the month the date picker shows, matched by the " 15, " inside its day
        // label.
        compose.onNode(hasText(" 15, ", substring = true)).performClick()
        compose.onNodeWithText("OK").performClick()
        compose.onNodeWithText("Save").performClick()

        waitFor("Add Your First Report")
        compose.onNodeWithText("Pick PDF").performClick()
        answerPicker(activity(), makePdf(labPage))
        waitFor("Summary")
        // Glucose and hemoglobin are normal; triglycerides and 5.2 mmol/L of cholesterol are high.
        assertEquals(2, compose.onAllNodes(hasText("2")).fetchSemanticsNodes().size)
        compose.onNodeWithText("Expand All").performClick()
        // The PDF's 92 and 180 come back with one decimal, as 92.0 and 180.0.
        waitFor("92.0 mg/dL")
        waitFor("180.0 mg/dL")
        assertEquals(2, compose.onAllNodes(hasText("NORMAL")).fetchSemanticsNodes().size)
        assertEquals(2, compose.onAllNodes(hasText("HIGH")).fetchSemanticsNodes().size)
        // Platelets is not on the PDF yet is still listed; biomarkers without a value show "No
        // data".
        compose.onNodeWithText("Platelets").assertExists()
        assertTrue(compose.onAllNodes(hasText("No data")).fetchSemanticsNodes().isNotEmpty())
        compose.onNodeWithText("Close All").performClick()
        compose.waitUntil { gone("No data") }

        scenario.close()
        // Starting again after setup lands on the summary, not on the setup screens.
        launch()
        waitFor("Summary")
    }
}
