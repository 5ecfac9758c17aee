/*
 * Wraps a composable body and a title, and when invoked composes that body inside a full-width
 * Box, passing the title in.
 */
package com.obritra.app

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class AccordionContent(
    private val contents: @Composable (String) -> Unit,
    private val title: String
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        Box(modifier = Modifier.fillMaxWidth()) {
            // The stored title is the only argument the body receives.
            contents(title)
        }
    }
}
