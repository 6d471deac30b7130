/*
 * Holds the socket_id and activity_timeout fields that Gson maps from a connection payload.
 */
package com.gardetra.tv.data.remote.websocket

import com.google.gson.annotations.SerializedName

data class PusherConnectionData(
    @SerializedName("socket_id") val socketId: String,
    @SerializedName("activity_timeout") val activityTimeout: Int
)
