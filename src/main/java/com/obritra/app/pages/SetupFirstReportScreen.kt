/*
 * Shows the setup step that asks for a first lab report as a PDF. The import button stores the
 * report, then records the setup stage and navigates to the home route. A failed import keeps the
 * user on this screen, where the button shows its error message.
 */
package com.obritra.app.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.obritra.app.HomePage
import com.obritra.app.platform

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SetupFirstReportScreen(navController: NavController) {
    Scaffold(
        topBar = {
            TopAppBar(title = { Text(text = "Add Your First Report", fontWeight = FontWeight.Bold) })
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text("Pick a lab report as a PDF. Its pages are read and the biomarker values in it are stored.")
            // Setup ends once the first report is stored, so the next start opens Home.
            AddReportButton("Pick PDF") {
                // Runs only after a successful import, since AddReportButton calls onStored only
                // with a new report id.
                platform.dataStoreUtils.setInt("setupStage", 2)
                navController.navigate(HomePage)
            }
        }
    }
}
