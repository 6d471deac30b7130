/*
 * Gson-mapped screens list; an explicit JSON null still overrides the empty default.
 */
package com.gardetra.tv.data.remote.dto

import com.google.gson.annotations.SerializedName

data class ScreensResponse(
    @SerializedName("screens") val screens: List<ScreenDto>? = emptyList()
)
