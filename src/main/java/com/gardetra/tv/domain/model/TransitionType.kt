/*
 * Names the transition styles used between items and parses them from text.
 */
package com.gardetra.tv.domain.model

/**
 * Transition types between screen items
 */
enum class TransitionType {
    NORMAL, FADE, SLIDE;
    
    companion object {
        fun from(value: String): TransitionType {
            // Matching ignores case, so "fade" gives FADE, and any unrecognised text falls back to
            // NORMAL.
            return values().find { it.name.equals(value, ignoreCase = true) } ?: NORMAL
        }
    }
}
