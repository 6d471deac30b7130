package com.gardetra.tv.data.remote.websocket

/**
 * Private to this file, so nothing outside can build or read it.
 */
private data class PusherErrorData(
    val code: Int,
    val message: String
)
