/*
 * Subscribe message whose event defaults to pusher:subscribe, with Gson nesting the channel object
 * under the data key.
 */
package com.gardetra.tv.data.remote.websocket

import com.google.gson.annotations.SerializedName

data class PusherSubscribe(
    @SerializedName("event") val event: String = "pusher:subscribe",
    @SerializedName("data") val data: PusherSubscribeData
)
