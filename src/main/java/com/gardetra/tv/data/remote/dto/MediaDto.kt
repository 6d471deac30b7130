/*
 * Describes one media item of a screen, with Gson mapping each snake_case JSON key onto its
 * camelCase property.
 */
package com.gardetra.tv.data.remote.dto

import com.google.gson.annotations.SerializedName

data class MediaDto(
  @SerializedName("media_id") val mediaId: Int,
  @SerializedName("media_name") val mediaName: String,
  @SerializedName("display_order") val displayOrder: Int,
  @SerializedName("file_id") val fileId: Int,
  @SerializedName("media_url") val mediaUrl: String,
  @SerializedName("file_type") val fileType: String,
)
