package com.gardetra.tv.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Gson-mapped screen update carrying an optional ScreenDto and optional shared screen ids, either
 * possibly null.
 */
data class ScreenUpdateEvent(
    @SerializedName("updatedScreen") val updatedScreen: ScreenDto?,
    @SerializedName("sharedScreensIds") val sharedScreensIds: List<Int>?
)
