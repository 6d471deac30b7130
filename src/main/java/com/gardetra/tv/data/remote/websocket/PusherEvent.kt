package com.gardetra.tv.data.remote.websocket

import com.google.gson.annotations.SerializedName

/**
 * Pusher WebSocket Protocol messages
 */
data class PusherEvent(
    @SerializedName("event") val event: String,
    @SerializedName("data") val data: String?,
    @SerializedName("channel") val channel: String?
)
