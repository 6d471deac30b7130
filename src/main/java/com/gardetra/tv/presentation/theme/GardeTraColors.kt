package com.gardetra.tv.presentation.theme

import androidx.compose.ui.graphics.Color

object GardeTraColors {
    /**
     * 0xFF in the top byte makes every color here fully opaque, written as ARGB.
     */
    val Primary = Color(0xFFF3265E) // Rose
    val Surface = Color(0xFFFFFBFF) // Surface / Header bg
    val SurfaceDim = Color(0xFFF6EFF4) // App background / input background
    val OnSurface = Color(0xFF201A1A) // Text Primary
    val OnSurfaceVariant = Color(0xFF5A4D4D) // Text Secondary
    val Divider = Color(0xFFDADBE1) // Border color
    /**
     * Used only by the theme's error slots; the design system has no matching entry.
     */
    val ErrorColor = Color(0xFFBA1A1A) // Local error color
}
