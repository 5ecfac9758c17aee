/*
 * Lists the main screens for navigation, tying each screen's route object to its display title and
 * drawable icon.
 */
package com.obritra.app

import obritra.composeapp.generated.resources.Res
import obritra.composeapp.generated.resources.outline_account_circle_24
import obritra.composeapp.generated.resources.outline_docs_24
import obritra.composeapp.generated.resources.outline_home_24
import org.jetbrains.compose.resources.DrawableResource

/**
 * Entries are ordered as declared here, so reordering them changes each entry's ordinal and the
 * order callers see from entries.
 */
enum class MainPages(
    val route: Route,
    val title: String,
    val icon: DrawableResource,
) {
    Home(
        route = HomePage,
        title = "Home",
        icon = Res.drawable.outline_home_24
    ),
    Reports(
        route = ReportsPage,
        title = "Reports",
        icon = Res.drawable.outline_docs_24
    ),
    Profile(
        route = ProfilePage,
        title = "Profile",
        icon = Res.drawable.outline_account_circle_24
    )
}
