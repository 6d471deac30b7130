package com.gardetra.tv.domain.model

/**
 * Transition configuration between screen items
 */
data class TransitionConfig(
    val type: TransitionType,
    val durationSeconds: Int
) {
    /**
     * The 1000L literal makes the multiply a Long, so large second counts don't overflow Int.
     */
    val durationMillis: Long get() = durationSeconds * 1000L
}
