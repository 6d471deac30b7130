/*
 * Body of getRestaurantSettings, with Gson mapping snake_case JSON keys onto properties.
 */
package com.gardetra.tv.data.remote.dto

import com.google.gson.annotations.SerializedName

data class RestaurantSettingsResponse(
    @SerializedName("restaurant_settings_id") val restaurantId: Int,
    @SerializedName("restaurant_name_en") val restaurantNameEn: String,
    @SerializedName("restaurant_name_ar") val restaurantNameAr: String,
    @SerializedName("logo_url") val logoUrl: String?,
    @SerializedName("primary_color") val primaryColor: String?,
    @SerializedName("secondary_color") val secondaryColor: String?,
)
