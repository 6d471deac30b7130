package com.gardetra.tv.core.error

import kotlin.math.pow

/**
 * Retry strategy configurations
 */
sealed class RetryStrategy {
    /**
     * Exponential backoff retry
     * Delay increases exponentially but caps at maxDelayMs
     *
     * Example with initialDelay=1000, multiplier=2.0, maxDelay=30000:
     * - Attempt 0: 1s
     * - Attempt 1: 2s
     * - Attempt 2: 4s
     * - Attempt 3: 8s
     * - Attempt 4: 16s
     * - Attempt 5+: 30s (capped)
     */
    data class ExponentialBackoff(
        val initialDelayMs: Long,
        val maxDelayMs: Long,
        val maxRetries: Int,
        val multiplier: Double = 2.0
    ) : RetryStrategy() {
        /**
         * Calculate delay for given attempt number
         */
        fun getDelay(attempt: Int): Long {
            // Attempt is zero-based, so attempt 0 returns initialDelayMs; with 1000 ms and
            // multiplier 2.0, attempt 3 gives 1000 * 8 = 8000 ms.
            val delay = (initialDelayMs * multiplier.pow(attempt.toDouble())).toLong()
            // The cap is applied after the Long conversion; a huge power saturates toLong at
            // Long.MAX_VALUE, so maxDelayMs still bounds the result.
            return minOf(delay, maxDelayMs)
        }
    }

    /**
     * Fixed interval retry
     * Same delay for all attempts
     */
    data class Fixed(
        val delayMs: Long,
        val maxRetries: Int
    ) : RetryStrategy()

    /**
     * No retry - fail immediately
     */
    data object NoRetry : RetryStrategy()
}
