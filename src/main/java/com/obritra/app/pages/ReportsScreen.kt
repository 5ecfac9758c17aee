/*
 * Shows the stored reports as a list under a top bar and the main navigation bar, with an add
 * button as the first row. The list is loaded from the report table and loaded again after each
 * successful import. Tapping a report navigates to its page by id.
 */
package com.obritra.app.pages

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.obritra.app.ListItemNice
import com.obritra.app.MainPages
import com.obritra.app.NavBar
import com.obritra.app.ReportPage
import com.obritra.app.platform
import com.obritra.app.rememberFromDatabase
import com.obritra.app.toStringDefault

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReportsScreen(navController: NavController) {
    // The value of reports is reassigned after an import, and the list rows read it from there.
    val reports = rememberFromDatabase { platform.database.reportDao().getAll() }

    Scaffold(
        topBar = { TopAppBar(title = { Text("Reports") }) },
        bottomBar = { NavBar(navController, MainPages.Reports) }
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier.padding(innerPadding),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Placed as the first list item so the button scrolls with the reports.
            item {
                Box(Modifier.padding(horizontal = 16.dp)) {
                    AddReportButton("Add Report") {
                        // Reads the full list again so the new report appears in its place by date
                        // instead of being appended at the end.
                        reports.value = platform.database.reportDao().getAll()
                    }
                }
            }
            // Newest first, as getAll orders them.
            items(reports.value) { report ->
                ListItemNice(
                    headlineContent = { Text(report.name) },
                    supportingContent = { Text(report.date.toStringDefault()) },
                    modifier = Modifier.clickable { navController.navigate(ReportPage(report.id)) }
                )
            }
        }
    }
}
