package com.obritra.app

import androidx.compose.ui.graphics.Color

enum class RangeType(val color: Color) {
    GOOD(Color.Green), // Green for good values
    BORDERLINE_HIGH(Color.Yellow), // Yellow for values approaching max
    BORDERLINE_LOW(Color.Yellow), // Yellow for values approaching min
    BAD_HIGH(Color.Red), // Red for values too high
    BAD_LOW(Color.Red), // Red for values too low
    /**
     * NORMAL shares GOOD's green, so color alone cannot tell them apart.
     */
    NORMAL(Color.Green)
}
