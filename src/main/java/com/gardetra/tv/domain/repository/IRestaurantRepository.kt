package com.gardetra.tv.domain.repository

import com.gardetra.tv.domain.model.Restaurant
import kotlinx.coroutines.flow.Flow

/**
 * Local reads may yield a null restaurant when nothing has been synced yet.
 */
interface IRestaurantRepository {

    // Get restaurant settings from local database
    fun getRestaurantFlow(): Flow<Restaurant?>

    // Get restaurant settings from local database
    suspend fun getRestaurant(): Result<Restaurant?>

    // Sync restaurant settings from remote server
    suspend fun syncRestaurantSettings(): Result<Restaurant?>

    // Download restaurant logo and save locally
    suspend fun downloadLogo(restaurant: Restaurant): Result<String?>
}
