/*
 * Wraps suspend calls that return Result with retry, fallback and circuit-breaker logic. The two
 * retry functions call the block up to maxAttempts times, returning the first success and
 * otherwise a failure holding the last error. fallbackChain tries its blocks in order instead. A
 * CircuitBreaker instance keeps its failure count, last failure time and state across execute
 * calls. It skips the block while open. Exceptions thrown by any block are caught and treated like
 * failed results.
 */
package com.gardetra.tv.core.error

import kotlinx.coroutines.delay
import timber.log.Timber
import kotlin.math.min

/**
 * Stratégies de récupération automatique
 */
object RecoveryStrategy {

    /**
     * Retry automatique avec backoff exponentiel
     */
    suspend fun <T> retryWithBackoff(
        maxAttempts: Int = 10,
        initialDelayMs: Long = 1000,
        maxDelayMs: Long = 60000,
        multiplier: Double = 2.0,
        block: suspend (attempt: Int) -> Result<T>
    ): Result<T> {
        var currentDelay = initialDelayMs
        var lastError: Exception? = null

        // attempt is zero-based, and since repeat is inline, return exits the whole function. A
        // maxAttempts of zero or less never runs the block.
        repeat(maxAttempts) { attempt ->
            try {
                val result = block(attempt)
                if (result.isSuccess) {
                    return result
                }
                // A failure whose Throwable is not an Exception leaves lastError null.
                lastError = result.exceptionOrNull() as? Exception
            } catch (e: Exception) {
                lastError = e
                ErrorHandler.log(e, "Retry attempt ${attempt + 1}/$maxAttempts")
            }

            // There is no wait after the final attempt.
            if (attempt < maxAttempts - 1) {
                Timber.d("Waiting ${currentDelay}ms before retry...")
                delay(currentDelay)
                // With the defaults, the nine waits are 1000, 2000, 4000, 8000, 16000, 32000, then
                // 60000 three times, because 64000 is capped.
                currentDelay = min((currentDelay * multiplier).toLong(), maxDelayMs)
            }
        }

        // The generic exception is used only when no Exception was recorded.
        return Result.failure(lastError ?: Exception("All retry attempts failed"))
    }

    /**
     * Retry avec délai fixe
     */
    suspend fun <T> retryWithFixedDelay(
        maxAttempts: Int = 5,
        delayMs: Long = 5000,
        block: suspend (attempt: Int) -> Result<T>
    ): Result<T> {
        var lastError: Exception? = null

        repeat(maxAttempts) { attempt ->
            try {
                val result = block(attempt)
                if (result.isSuccess) {
                    return result
                }
                lastError = result.exceptionOrNull() as? Exception
            } catch (e: Exception) {
                lastError = e
                ErrorHandler.log(e, "Retry attempt ${attempt + 1}/$maxAttempts")
            }

            // With the defaults, the total waiting is four times 5000, or 20000 ms.
            if (attempt < maxAttempts - 1) {
                delay(delayMs)
            }
        }

        return Result.failure(lastError ?: Exception("All retry attempts failed"))
    }

    /**
     * Fallback en cascade (essaie plusieurs stratégies)
     */
    suspend fun <T> fallbackChain(
        vararg blocks: suspend () -> Result<T>
    ): Result<T> {
        // Errors are kept in call order. With no blocks, the message ends right after the colon.
        val errors = mutableListOf<Throwable>()

        for (block in blocks) {
            try {
                val result = block()
                if (result.isSuccess) {
                    return result
                }
                result.exceptionOrNull()?.let { errors.add(it) }
            } catch (e: Exception) {
                errors.add(e)
            }
        }

        return Result.failure(
            Exception("All fallback strategies failed: ${errors.joinToString { it.message ?: "Unknown" }}")
        )
    }

    /**
     * Circuit Breaker Pattern (évite les appels répétés à un service en échec)
     */
    class CircuitBreaker(
        private val failureThreshold: Int = 5,
        private val resetTimeoutMs: Long = 60000
    ) {
        /**
         * The count is reset only by a success, so it counts consecutive failures.
         */
        private var failureCount = 0
        private var lastFailureTime = 0L
        private var state = State.CLOSED

        enum class State {
            CLOSED,  // Normal, accepte les requêtes
            OPEN,    // Trop d'échecs, rejette les requêtes
            HALF_OPEN // Teste si le service est revenu
        }

        suspend fun <T> execute(block: suspend () -> Result<T>): Result<T> {
            // In OPEN, the block is not called until resetTimeoutMs has passed since the last
            // failure. After that, one trial call is let through as HALF_OPEN.
            when (state) {
                State.OPEN -> {
                    // Vérifier si on peut passer en HALF_OPEN
                    if (System.currentTimeMillis() - lastFailureTime >= resetTimeoutMs) {
                        Timber.d("Circuit breaker: attempting half-open")
                        state = State.HALF_OPEN
                    } else {
                        return Result.failure(Exception("Circuit breaker is OPEN - waiting for reset"))
                    }
                }
                State.HALF_OPEN, State.CLOSED -> {
                    // Continuer
                }
            }

            // Exécuter l'opération
            val result = try {
                // A thrown exception counts as a failure, just like a failed Result.
                block()
            } catch (e: Exception) {
                onFailure()
                return Result.failure(e)
            }

            if (result.isSuccess) {
                onSuccess()
            } else {
                onFailure()
            }

            return result
        }

        private fun onSuccess() {
            failureCount = 0
            state = State.CLOSED
            Timber.d("Circuit breaker: closed (success)")
        }

        /**
         * In HALF_OPEN, failureCount is still at or above the threshold. So a single failed trial
         * reopens the circuit and restarts the timeout, while a success closes it.
         */
        private fun onFailure() {
            failureCount++
            lastFailureTime = System.currentTimeMillis()

            // With the default threshold of 5, the fifth consecutive failure opens the circuit.
            if (failureCount >= failureThreshold) {
                state = State.OPEN
                Timber.w("Circuit breaker: opened (failures: $failureCount)")
            }
        }
    }
}
