package com.gardetra.tv.data.remote.websocket

/**
 * Payload of a pusher:error event, read by WebSocketClient.
 */
internal data class PusherErrorData(
    val code: Int,
    val message: String
)
