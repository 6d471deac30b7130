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
        val White = Color(0xFFFFFFFF)
        val Surface = Color(0xFFFFFBFF)
        val SurfaceDim = Color(0xFFF6EFF4)
        val OnSurface = Color(0xFF201A1A)     // Текст
        val OnSurfaceVariant = Color(0xFF5A4D4D) // Вторичный текст
        val Primary = Color(0xFFF3265E)       // Акцентный цвет
        val Divider = Color(0xFFDADBE1)       // Тонкие рамки
    }

    // --- Spacing & Sizing ---
    object Spacing {
        val Container = 1200.dp
        val PagePadding = 40.dp

        val CardPadding = 24.dp
        val CardInner = 14.dp
        val CardInnerTop = 10.dp

        val HeaderVertical = 18.dp

        val GridGap = 12.dp
        val ItemGap = 10.dp
        val LogoSpacing = 40.dp
        val TextSpacing = 10.dp
    }

    // --- Shapes & Radius ---
    object Radius {
        val Container = 20.dp
        val Card = 10.dp
        val Media = 6.dp
    }

    // --- Borders & Elevation ---
    object Border {
        /**
         * At 0.5dp the line can fall below one physical pixel on low-density screens.
         */
        val Thin = 0.5.dp
        val Standard = 1.dp
    }

    // Эффект тени (Elevation)
    val IslandElevation = 1.dp

    // --- Typography Scale ---
    object Typography {
        val HeaderSize = 22.sp
        val BodySize = 16.sp
        val SmallSize = 14.sp

        /**
         * Icon sizes are in dp, not sp, so they do not scale with the user's font size setting.
         */
        val IconSize = 18.dp
        val IconSizeLarge = 24.dp
    }
}
