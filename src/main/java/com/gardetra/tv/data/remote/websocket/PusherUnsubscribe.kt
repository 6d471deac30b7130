/*
 * Unsubscribe message whose event defaults to pusher:unsubscribe, with the channel object nested
 * under data.
 */
package com.gardetra.tv.data.remote.websocket

import com.google.gson.annotations.SerializedName

data class PusherUnsubscribe(
    @SerializedName("event") val event: String = "pusher:unsubscribe",
    @SerializedName("data") val data: PusherUnsubscribeData
)
