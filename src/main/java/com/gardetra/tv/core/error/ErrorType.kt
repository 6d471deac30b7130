/*
 * Closed hierarchy of error categories; the nested sealed NetworkError lets callers match all
 * three network cases with one is check.
 */
package com.gardetra.tv.core.error

/**
 * Error types and classification
 */
sealed class ErrorType {
    sealed class NetworkError : ErrorType() {
        data object NoConnection : NetworkError()
        data object Timeout : NetworkError()
        data object IOError : NetworkError()
    }

    data object PermissionError : ErrorType()
    data object MemoryError : ErrorType()
    data object UnknownError : ErrorType()
}
