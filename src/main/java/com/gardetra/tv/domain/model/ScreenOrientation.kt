/*
 * Maps a rotation in degrees to one of four orientation modes.
 */
package com.gardetra.tv.domain.model

/**
 * Screen orientation modes
 */
enum class ScreenOrientation(val degrees: Int) {
    PORTRAIT(0),
    LANDSCAPE_LEFT(90),
    REVERSE_PORTRAIT(180),
    LANDSCAPE_RIGHT(270);
    
    companion object {
        fun fromDegrees(degrees: Int): ScreenOrientation {
            // Only exact matches succeed, so an input such as 45 or 360 falls back to PORTRAIT.
            return values().find { it.degrees == degrees } ?: PORTRAIT
        }
    }
}
