package com.gardetra.tv.data.remote.dto

import com.google.gson.annotations.SerializedName

// ─── Screen DTOs ─────────────────────────────────────────────────────────────

data class ScreenDto(
    @SerializedName("screen_id") val screenId: Int,
    @SerializedName("branch_id") val branchId: Int,
    @SerializedName("screen_name") val screenName: String,
    @SerializedName("orientation") val orientation: Int,
    @SerializedName("transition_type") val transitionType: String,
    @SerializedName("transition_duration") val transitionDuration: Int,
    @SerializedName("is_hidden") val isHidden: Int,
    @SerializedName("shared_screen_group_id") val sharedScreenGroupId: Int?,
    @SerializedName("media") val media: List<MediaDto>? = null
)
