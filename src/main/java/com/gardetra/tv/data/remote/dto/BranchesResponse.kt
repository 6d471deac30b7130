/*
 * Wraps the branches array that both getAllBranches and getAllScreens return.
 */
package com.gardetra.tv.data.remote.dto

import com.google.gson.annotations.SerializedName

data class BranchesResponse(
  @SerializedName("branches") val branches: List<BranchDto>? = emptyList(),
)
