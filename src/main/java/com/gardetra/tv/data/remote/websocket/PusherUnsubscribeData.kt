/*
 * Holds the channel name that PusherUnsubscribe nests under its data key.
 */
package com.gardetra.tv.data.remote.websocket

import com.google.gson.annotations.SerializedName

data class PusherUnsubscribeData(
    @SerializedName("channel") val channel: String
)
