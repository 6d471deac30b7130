package com.gardetra.tv.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room entity for restaurant information.
 */
@Entity(tableName = "restaurants")
data class RestaurantEntity(
    @PrimaryKey
    val id: Int,
    val name: String,
    val logoUrl: String?,
    val subdomain: String,
    val cachedLogoPath: String? = null,
    val lastUpdated: Long = System.currentTimeMillis()
)
