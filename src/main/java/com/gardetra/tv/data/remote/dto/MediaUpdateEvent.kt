/*
 * Wraps one changed media item read from the camelCase key updatedMedia; the item may be null.
 */
package com.gardetra.tv.data.remote.dto

import com.google.gson.annotations.SerializedName

data class MediaUpdateEvent(
    @SerializedName("updatedMedia") val updatedMedia: MediaDto?,
)
