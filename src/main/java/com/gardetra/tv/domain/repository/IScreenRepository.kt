package com.gardetra.tv.domain.repository

import com.gardetra.tv.domain.model.Screen
import kotlinx.coroutines.flow.Flow

interface IScreenRepository {

    /**
     * Get screen with all its media items as Flow for reactive updates
     */
    fun getScreenWithMediaFlow(screenId: Int): Flow<Screen?>

    /**
     * Get screen with all its media items
     */
    suspend fun getScreenWithMedia(screenId: Int): Result<Screen?>

    /**
     * Sync screen content from remote server
     */
    suspend fun syncScreen(screenId: Int): Result<Screen>

    /**
     * Clear all cached data
     */
    suspend fun clearCache()
}
