package com.gardetra.tv.presentation.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * GardeTra Design System
 * Single source of truth for all UI dimensions, colors, and spacing.
 */
object GardeTraDesignSystem {

    // --- Colors ---
    object Colors {
        /**
         * These values repeat GardeTraColors by hand, so editing one object does not update
         * the other.
         */
        val white = Color(0xFFFFFFFF)
        val surface = Color(0xFFFFFBFF)
        val surfaceDim = Color(0xFFF6EFF4)
        val onSurface = Color(0xFF201A1A)     // Текст
        val onSurfaceVariant = Color(0xFF5A4D4D) // Вторичный текст
        val primary = Color(0xFFF3265E)       // Акцентный цвет
        val divider = Color(0xFFDADBE1)       // Тонкие рамки
    }

    // --- Spacing & Sizing ---
    object Spacing {
        val container = 1200.dp
        val pagePadding = 40.dp

        val cardPadding = 24.dp
        val cardInner = 14.dp
        val cardInnerTop = 10.dp

        val headerVertical = 18.dp

        val gridGap = 12.dp
        val itemGap = 10.dp
        val logoSpacing = 40.dp
        val textSpacing = 10.dp
    }

    // --- Shapes & Radius ---
    object Radius {
        val container = 20.dp
        val card = 10.dp
        val media = 6.dp
    }

    // --- Borders & Elevation ---
    object Border {
        /**
         * At 0.5dp the line can fall below one physical pixel on low-density screens.
         */
        val thin = 0.5.dp
        val standard = 1.dp
    }

    // Эффект тени (Elevation)
    val islandElevation = 1.dp

    // --- Typography Scale ---
    object Typography {
        val headerSize = 22.sp
        val bodySize = 16.sp
        val smallSize = 14.sp

        /**
         * Icon sizes are in dp, not sp, so they do not scale with the user's font size setting.
         */
        val iconSize = 18.dp
        val iconSizeLarge = 24.dp
    }
}
