package com.gardetra.tv.domain.repository

import com.gardetra.tv.domain.model.DownloadState
import com.gardetra.tv.domain.model.MediaItem
import kotlinx.coroutines.flow.Flow

interface IMediaRepository {
    /**
     * Get all media items for a screen as Flow
     */
    fun getMediaForScreenFlow(screenId: Int): Flow<List<MediaItem>>

    /**
     * Download media item and save to local storage
     */
    suspend fun downloadMedia(mediaItem: MediaItem): Result<String>

    /**
     * Update download state for a media item
     */
    suspend fun updateDownloadState(mediaId: Int, state: DownloadState, localPath: String? = null)

    /**
     * Get media items pending download
     */
    suspend fun getPendingDownloads(): List<MediaItem>

    /**
     * Clear local media cache
     */
    suspend fun clearMediaCache()
}
