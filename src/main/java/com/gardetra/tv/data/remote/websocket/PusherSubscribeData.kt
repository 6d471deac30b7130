/*
 * Holds the channel name that PusherSubscribe nests under its data key.
 */
package com.gardetra.tv.data.remote.websocket

import com.google.gson.annotations.SerializedName

data class PusherSubscribeData(
    @SerializedName("channel") val channel: String
)
