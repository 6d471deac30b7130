package com.gardetra.tv.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * The newest app build the server offers; apkUrl is where that build is downloaded from.
 */
data class AppUpdateResponse(
    @SerializedName("version_code") val versionCode: Int,
    @SerializedName("version_name") val versionName: String,
    @SerializedName("apk_url") val apkUrl: String,
)
