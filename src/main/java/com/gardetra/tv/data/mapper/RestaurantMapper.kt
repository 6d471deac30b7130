package com.gardetra.tv.data.mapper

import com.gardetra.tv.data.local.entity.RestaurantEntity
import com.gardetra.tv.data.remote.dto.RestaurantSettingsResponse
import com.gardetra.tv.domain.model.Restaurant

/**
 * The subdomain is not part of the response, so the caller must pass the one the settings were
 * fetched for. The table holds the one restaurant of the configured subdomain, which RestaurantDao
 * reads back as row 1, so it is stored under that id whatever its settings id.
 */
fun RestaurantSettingsResponse.toEntity(subdomain: String) = RestaurantEntity(
    id = 1,
    name = restaurantNameEn.ifBlank { restaurantNameAr },   // prefer English, fall back to Arabic
    logoUrl = logoUrl,
    subdomain = subdomain,
    cachedLogoPath = null,
    lastUpdated = System.currentTimeMillis()
)

/**
 * The cached logo path is carried through so the logo can be shown from local storage.
 */
fun RestaurantEntity.toDomain() = Restaurant(
    id = id,
    name = name,
    logoUrl = logoUrl,
    subdomain = subdomain,
    cachedLogoPath = cachedLogoPath
)
