/*
 * Gson-serializable pong message whose event name defaults to pusher:pong.
 */
package com.gardetra.tv.data.remote.websocket

import com.google.gson.annotations.SerializedName

data class PusherPong(
    @SerializedName("event") val event: String = "pusher:pong"
)
