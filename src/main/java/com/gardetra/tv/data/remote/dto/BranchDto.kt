/*
 * Holds one branch, with Gson mapping snake_case JSON keys onto properties; getBranch returns it
 * and BranchesResponse lists it.
 */
package com.gardetra.tv.data.remote.dto

import com.google.gson.annotations.SerializedName

data class BranchDto(
  @SerializedName("branch_id") val branchId: Int,
  @SerializedName("name_ar") val nameAr: String,
  @SerializedName("name_en") val nameEn: String,
  @SerializedName("num_of_screens") val numOfScreens: Int,
)
