/*
 * Holds helpers that subclasses call: launch starts the activity, waitFor polls for text, gone
 * checks that text is absent, navTo clicks a control by its label and report builds a LabReport.
 */
package com.obritra.app

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import org.junit.After
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Rule
import org.junit.rules.RuleChain
import stubs.AppHost

/** Drives the app from MainActivity as a user does, with the host's providers and analyzer running. */
@OptIn(ExperimentalTestApi::class)
abstract class AppUiTest(effectContext: CoroutineContext = EmptyCoroutineContext) {
    protected val compose = createEmptyComposeRule(effectContext)

    @get:Rule
    val host: RuleChain = RuleChain.outerRule(AppHost()).around(compose)

    protected lateinit var scenario: ActivityScenario<MainActivity>

    protected fun launch() {
        // Must run before activity() or the @After close, both of which touch the lateinit
        // scenario.
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    @After
    fun close() = scenario.close()

    protected fun activity(): MainActivity {
        lateinit var activity: MainActivity
        // onActivity runs the block before returning, so the captured activity is set by the time
        // it is returned.
        scenario.onActivity { activity = it }
        return activity
    }

    /**
     * Polls for up to 60 seconds; with substring set, the text may match anywhere in a node.
     */
    protected fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(60_000) {
        compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Checks once without waiting, so it suits text that is already gone.
     */
    protected fun gone(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()

    protected fun navTo(page: String) = compose.onNode(hasText(page) and hasClickAction()).performClick()

    protected fun report(date: String, name: String, vararg points: ReportDataPoint) =
        LabReport(date, "Jane Doe", name, points.toList())

}
