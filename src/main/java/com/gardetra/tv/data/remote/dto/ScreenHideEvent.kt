/*
 * Gson-mapped screen visibility change; hidden is a boolean, unlike ScreenDto's integer isHidden.
 */
package com.gardetra.tv.data.remote.dto

import com.google.gson.annotations.SerializedName

data class ScreenHideEvent(
    @SerializedName("screenId") val screenId: Int,
    @SerializedName("hidden") val hidden: Boolean
)
