/*
 * Builds the app's root UI. App wraps Navigation in the theme and a full-size surface. Navigation
 * picks a start screen from the stored setup stage, then maps each typed route to its screen, all
 * sharing one NavController. NavBar draws a bottom bar from the MainPages entries and navigates by
 * each page's route.
 */
package com.obritra.app

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import com.obritra.app.pages.BiomarkerScreen
import com.obritra.app.pages.HomeScreen
import com.obritra.app.pages.ProfileScreen
import com.obritra.app.pages.ReportScreen
import com.obritra.app.pages.ReportsScreen
import com.obritra.app.pages.SetupFirstReportScreen
import com.obritra.app.pages.SetupProfileScreen
import com.obritra.app.ui.theme.AppTheme
import org.jetbrains.compose.resources.painterResource

@Composable
fun App() {
    AppTheme {
        Surface(
            modifier = Modifier.fillMaxSize()
        ) {
            Navigation()
        }
    }
}

@Composable
fun Navigation() {
    // Start at the setup screens until setup is finished, otherwise at the home screen
    val setupStage = rememberItemFromDatabase { platform.dataStoreUtils.getInt("setupStage") ?: 0 }
    // Nothing is drawn while setupStage.value is null. A missing stored key reads as 0, so a fresh
    // install starts at profile setup.
    if (setupStage.value != null) {
        val navController = rememberNavController()

        // For example, a stored stage of 1 opens SetupFirstReportPage, while 2 or any other value,
        // including negatives, opens HomePage.
        val startDestination: Route  = when (setupStage.value) {
            0 -> SetupProfilePage
            1 -> SetupFirstReportPage
            else -> HomePage
        }

        NavHost(navController, startDestination = startDestination){
            composable<SetupProfilePage>{
                SetupProfileScreen(navController)
            }
            composable<SetupFirstReportPage>{
                SetupFirstReportScreen(navController)
            }
            composable<HomePage>{
                HomeScreen(navController)
            }
            composable<ReportsPage>{
                ReportsScreen(navController)
            }
            composable<ProfilePage>{
                ProfileScreen(navController)
            }
            composable<ReportPage>{
                // toRoute rebuilds the ReportPage object from the back stack entry's arguments, so
                // the ID is whatever the navigating screen put in the route.
                val params: ReportPage = it.toRoute()
                val reportID = params.reportID
                ReportScreen(navController, reportID)
            }
            composable<BiomarkerPage>{
                val params: BiomarkerPage = it.toRoute()
                val biomarker = params.biomarker
                BiomarkerScreen(navController, biomarker)
            }
        }
    }
}

@Composable
fun NavBar(
    navController: NavController,
    currentPage: MainPages
) {
    NavigationBar {
        // Makes one item per MainPages entry, in declaration order. Only the entry equal to
        // currentPage is marked selected.
        MainPages.entries.forEach { page ->
            val selected = page == currentPage
            // Clicking any item, including the already selected one, navigates to its page.route.
            // The title serves as both the label and the icon's content description.
            NavigationBarItem(
                selected = selected,
                onClick = { navController.navigate(page.route) },
                icon = { Icon(painterResource(page.icon), page.title) },
                label = { Text(page.title) }
            )
        }
    }
}
