/*
 * Body of getMediaForScreen, holding that screen's media items as one list.
 */
package com.gardetra.tv.data.remote.dto

import com.google.gson.annotations.SerializedName

data class MediaResponse(
    @SerializedName("media") val media: List<MediaDto>,
)
