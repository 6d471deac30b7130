/*
 * Gson-serializable ping message whose event name defaults to pusher:ping.
 */
package com.gardetra.tv.data.remote.websocket

import com.google.gson.annotations.SerializedName

data class PusherPing(
    @SerializedName("event") val event: String = "pusher:ping"
)
