/*
 * Maps any Throwable to an ErrorType and derives from that category a user-facing message, a
 * recoverability flag, a retry strategy and a log level. Every public method goes through classify
 * first, so changing a mapping there changes all four outcomes together. getUserMessage,
 * isRecoverable and log switch over the category without an else branch, so a new ErrorType must
 * be added to each of them, while getRetryStrategy sends any unlisted category to NoRetry.
 */
package com.gardetra.tv.core.error

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import timber.log.Timber

/**
 * Centralized error handler for the application
 */
object ErrorHandler {

    /**
     * Classify error type based on exception
     */
    fun classify(error: Throwable): ErrorType {
        // Branch order matters: UnknownHostException and SocketTimeoutException are IOException
        // subclasses, so the general IOException case must stay below them or it would capture
        // both.
        return when (error) {
            is UnknownHostException -> ErrorType.NetworkError.NoConnection
            is SocketTimeoutException -> ErrorType.NetworkError.Timeout
            is IOException -> ErrorType.NetworkError.IOError
            is SecurityException -> ErrorType.PermissionError
            is OutOfMemoryError -> ErrorType.MemoryError
            else -> ErrorType.UnknownError
        }
    }

    /**
     * Get user-friendly error message
     */
    fun getUserMessage(error: Throwable): String {
        return when (classify(error)) {
            ErrorType.NetworkError.NoConnection ->
                "No network connection. Using cached content."
            ErrorType.NetworkError.Timeout ->
                "Connection timeout. Retrying..."
            ErrorType.NetworkError.IOError ->
                "Network error occurred. Using cached content."
            ErrorType.PermissionError ->
                "Permission denied. Please check device settings."
            ErrorType.MemoryError ->
                "Low memory. Clearing cache..."
            ErrorType.UnknownError ->
                "An error occurred: ${error.message ?: "Unknown error"}"
        }
    }

    /**
     * Determine if error is recoverable
     */
    fun isRecoverable(error: Throwable): Boolean {
        return when (classify(error)) {
            is ErrorType.NetworkError -> true
            ErrorType.MemoryError -> true
            ErrorType.PermissionError -> false
            ErrorType.UnknownError -> false
        }
    }

    /**
     * Get recommended retry strategy
     */
    fun getRetryStrategy(error: Throwable): RetryStrategy {
        return when (classify(error)) {
            // Lost connectivity is given Int.MAX_VALUE retries starting at 5 s with a 60 s
            // ceiling, while timeouts and I/O errors are limited to 10 attempts.
            ErrorType.NetworkError.NoConnection -> RetryStrategy.ExponentialBackoff(
                initialDelayMs = 5000,
                maxDelayMs = 60000,
                maxRetries = Int.MAX_VALUE
            )
            ErrorType.NetworkError.Timeout -> RetryStrategy.ExponentialBackoff(
                initialDelayMs = 2000,
                maxDelayMs = 30000,
                maxRetries = 10
            )
            ErrorType.NetworkError.IOError -> RetryStrategy.ExponentialBackoff(
                initialDelayMs = 3000,
                maxDelayMs = 45000,
                maxRetries = 10
            )
            ErrorType.MemoryError -> RetryStrategy.Fixed(
                delayMs = 5000,
                maxRetries = 3
            )
            else -> RetryStrategy.NoRetry
        }
    }

    /**
     * Log error with appropriate level
     */
    fun log(error: Throwable, context: String = "") {
        // Example: context Sync produces Sync: Network error, and a blank context produces just
        // Network error.
        val message = if (context.isNotBlank()) "$context: " else ""
        when (classify(error)) {
            is ErrorType.NetworkError -> Timber.w(error, "${message}Network error")
            ErrorType.MemoryError -> Timber.e(error, "${message}Memory error")
            ErrorType.PermissionError -> Timber.e(error, "${message}Permission error")
            ErrorType.UnknownError -> Timber.e(error, "${message}Unknown error")
        }
    }
}
