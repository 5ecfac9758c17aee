package com.obritra.app

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

/**
 * Renders App() in the IDE preview; no MainActivity runs here, so platform stays unassigned.
 */
@Preview
@Composable
fun AppAndroidPreview() {
    App()
}
