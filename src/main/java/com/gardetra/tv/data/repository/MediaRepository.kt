package com.gardetra.tv.data.repository

import android.content.Context
import android.os.StatFs
import com.gardetra.tv.core.error.ErrorHandler
import com.gardetra.tv.core.error.RecoveryStrategy
import com.gardetra.tv.data.local.dao.MediaDao
import com.gardetra.tv.data.mapper.toDomain
import com.gardetra.tv.domain.model.DownloadState
import com.gardetra.tv.domain.model.MediaItem
import com.gardetra.tv.domain.repository.IMediaRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber

/**
 * Repository for media operations - downloading and caching content
 * Handles file storage and Room database operations with enhanced error handling
 */
class MediaRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val mediaDao: MediaDao,
    private val okHttpClient: OkHttpClient
) : IMediaRepository {

    private val mediaDirectory: File by lazy {
        File(context.filesDir, "media").apply {
            // Created once on first use; if the directory is later deleted it is not recreated
            // here.
            if (!exists()) mkdirs()
        }
    }

    // Circuit breaker for download operations
    private val downloadCircuitBreaker = RecoveryStrategy.CircuitBreaker(
        failureThreshold = 3,
        resetTimeoutMs = 30000L
    )

    /**
     * Download media from URL and save to local storage
     * Uses circuit breaker and retry with exponential backoff
     */
    override suspend fun downloadMedia(mediaItem: MediaItem): Result<String> {
        return withContext(Dispatchers.IO) {
            // The circuit breaker wraps the whole retry sequence, so three retried attempts that
            // all fail count toward its threshold of 3 as one failure.
            downloadCircuitBreaker.execute {
                downloadMediaInternal(mediaItem)
            }
        }
    }

    private suspend fun downloadMediaInternal(mediaItem: MediaItem): Result<String> {
        // Every failure path inside the block returns a failure Result rather than throwing, so
        // retryWithBackoff sees the outcome only through that Result.
        return RecoveryStrategy.retryWithBackoff(
            maxAttempts = 3,
            initialDelayMs = 2000L,
            maxDelayMs = 10000L
        ) { attempt ->
            try {
                Timber.d("Downloading media: ${mediaItem.name} (attempt ${attempt + 1})")

                // Check disk space before download
                if (!hasEnoughDiskSpace()) {
                    Timber.w("Low disk space detected, attempting to free space")
                    evictOldestCachedMedia()

                    // Eviction can free too little, so space is checked again; returning failure
                    // here skips the DOWNLOADING state update, leaving the row's state as it was.
                    if (!hasEnoughDiskSpace()) {
                        val exception = Exception("Insufficient disk space for download")
                        ErrorHandler.log(exception, "Download media")
                        return@retryWithBackoff Result.failure(exception)
                    }
                }

                updateDownloadState(mediaItem.id, DownloadState.DOWNLOADING)

                // Generate local file name - use extension from URL or media type
                val extension = getFileExtension(mediaItem.url, mediaItem.type.name)
                // The file name is the media id plus extension; eviction parses the id back from
                // the name without extension, so any change here must keep the id as the whole
                // base name or evicted files will no longer reset their database row to PENDING.
                val fileName = "${mediaItem.id}$extension"
                val localFile = File(mediaDirectory, fileName)

                // Download the file
                val request = Request.Builder()
                    .url(mediaItem.url)
                    .build()

                // execute() blocks the calling thread; this is acceptable only because
                // downloadMedia has already switched to Dispatchers.IO.
                okHttpClient.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        val exception = Exception("Failed to download: ${response.code}")
                        ErrorHandler.log(exception, "Download media")
                        // Marked FAILED, not left DOWNLOADING, so the next pass picks it up again.
                        updateDownloadState(mediaItem.id, DownloadState.FAILED)
                        return@retryWithBackoff Result.failure(exception)
                    }

                    val responseBody = response.body
                    if (responseBody == null) {
                        val exception = Exception("Response body is null")
                        ErrorHandler.log(exception, "Download media")
                        return@retryWithBackoff Result.failure(exception)
                    }

                    // Write to file
                    FileOutputStream(localFile).use { output ->
                        responseBody.byteStream().copyTo(output)
                    }

                    // Validate downloaded file
                    if (!validateDownloadedFile(localFile)) {
                        val exception = Exception("Downloaded file is invalid or corrupted")
                        ErrorHandler.log(exception, "Download media validation")
                        // The partial file is removed so that the id-named file never remains for
                        // a row that is not CACHED.
                        localFile.delete()
                        updateDownloadState(mediaItem.id, DownloadState.FAILED)
                        return@retryWithBackoff Result.failure(exception)
                    }

                    val fileSize = localFile.length()
                    val localPath = localFile.absolutePath

                    // Update database with successful download
                    updateDownloadState(mediaItem.id, DownloadState.CACHED, localPath)

                    Timber.i("Downloaded successfully: $fileName (${fileSize / 1024}KB)")
                    Result.success(localPath)
                }
            } catch (e: Exception) {
                ErrorHandler.log(e, "Download media internal")
                // Any thrown exception, including a write that stopped part way, marks the row
                // FAILED, but the partial file on disk is not removed here.
                updateDownloadState(mediaItem.id, DownloadState.FAILED)
                Result.failure(e)
            }
        }
    }

    /**
     * Get all pending media for download
     */
    override suspend fun getPendingDownloads(): List<MediaItem> = withContext(Dispatchers.IO) {
        try {
            mediaDao.getPendingDownloads().map { it.toDomain() }
        } catch (e: Exception) {
            ErrorHandler.log(e, "Get pending downloads")
            // Database errors give an empty list, so callers cannot tell a failure from having
            // nothing pending.
            emptyList()
        }
    }

    /**
     * Update download state in database
     */
    override suspend fun updateDownloadState(
        mediaId: Int,
        state: DownloadState,
        localPath: String?
    ) = withContext(Dispatchers.IO) {
        try {
            mediaDao.updateDownloadState(mediaId, state.name, localPath)
        } catch (e: Exception) {
            ErrorHandler.log(e, "Update download state")
        }
    }

    /**
     * Observe media for a screen
     */
    override fun getMediaForScreenFlow(screenId: Int): Flow<List<MediaItem>> =
        mediaDao.getMediaForScreenFlow(screenId).map { list ->
            list.map { it.toDomain() }
        }

    /**
     * Clear all cached media
     */
    override suspend fun clearMediaCache() = withContext(Dispatchers.IO) {
        try {
            // Delete all files in media directory
            mediaDirectory.listFiles()?.forEach { file ->
                if (file.delete()) {
                    Timber.d("Deleted cache file: ${file.name}")
                }
            }

            // Clear database
            mediaDao.deleteAll()
            Timber.i("Media cache cleared")
        } catch (e: Exception) {
            ErrorHandler.log(e, "Clear media cache")
        }
    }

    /**
     * Check if device has enough disk space for downloads
     */
    private fun hasEnoughDiskSpace(): Boolean {
        return try {
            val statFs = StatFs(mediaDirectory.absolutePath)
            // Available blocks times block size gives the bytes usable by this app; for example
            // 120000 blocks of 4096 bytes is about 468MB, below the 500MB minimum.
            val availableBytes = statFs.availableBlocksLong * statFs.blockSizeLong
            val availableMB = availableBytes / (1024 * 1024)

            val hasSpace = availableMB >= MIN_FREE_SPACE_MB
            if (!hasSpace) {
                Timber.w("Low disk space: ${availableMB}MB available (need ${MIN_FREE_SPACE_MB}MB)")
            }
            hasSpace
        } catch (e: Exception) {
            ErrorHandler.log(e, "Check disk space")
            // A failed check counts as no space, so downloads are refused rather than attempted
            // blind.
            false
        }
    }

    /**
     * Validate downloaded file integrity
     * Checks if file exists, has reasonable size, and is readable
     */
    private fun validateDownloadedFile(file: File): Boolean {
        return try {
            // Check if file exists
            if (!file.exists()) {
                Timber.e("Downloaded file does not exist: ${file.name}")
                return false
            }

            // Check minimum file size (files should be at least 1KB)
            val fileSize = file.length()
            // Files under 1024 bytes are rejected even when the server returned them successfully,
            // so very small media can never be cached.
            if (fileSize < MIN_FILE_SIZE_BYTES) {
                Timber.e("Downloaded file is too small: ${file.name} (${fileSize} bytes)")
                return false
            }

            // Check if file is readable
            if (!file.canRead()) {
                Timber.e("Downloaded file is not readable: ${file.name}")
                return false
            }

            Timber.d("File validation passed: ${file.name} (${fileSize} bytes)")
            true
        } catch (e: Exception) {
            ErrorHandler.log(e, "Validate downloaded file")
            false
        }
    }

    /**
     * Evict oldest cached media files to free up disk space
     * Removes 20% of total cached files (at least one), starting with oldest
     */
    private suspend fun evictOldestCachedMedia() = withContext(Dispatchers.IO) {
        try {
            // A null listing ends eviction without logging, unlike an empty directory.
            val files = mediaDirectory.listFiles() ?: return@withContext

            if (files.isEmpty()) {
                Timber.d("No cached files to evict")
                return@withContext
            }

            // Sort files by last modified time (oldest first)
            val sortedFiles = files.sortedBy { it.lastModified() }

            // Calculate how many files to evict (20% of total)
            val filesToEvict = (sortedFiles.size * 0.2).toInt().coerceAtLeast(1).coerceAtMost(sortedFiles.size)

            var totalFreedSpace = 0L
            var evictedCount = 0

            for (i in 0 until filesToEvict) {
                val file = sortedFiles[i]
                val fileSize = file.length()

                if (file.delete()) {
                    totalFreedSpace += fileSize
                    evictedCount++

                    // Update database to reflect evicted file
                    val mediaId = file.nameWithoutExtension.toIntOrNull()
                    if (mediaId != null) {
                        // The literal must match a DownloadState name, since updateDownloadState
                        // stores state.name as the same string column.
                        mediaDao.updateDownloadState(mediaId, "PENDING", null)
                    }

                    Timber.d("Evicted cached file: ${file.name} (${fileSize / 1024}KB)")
                }
            }

            Timber.i("Cache eviction complete: $evictedCount files removed, ${totalFreedSpace / 1024 / 1024}MB freed")
        } catch (e: Exception) {
            ErrorHandler.log(e, "Evict oldest cached media")
        }
    }

    /**
     * Get file extension from URL or media type
     */
    private fun getFileExtension(url: String, mediaType: String): String {
        // Try to extract extension from URL
        val urlExtension = url.substringAfterLast('.', "")
        // Accepts 2 to 5 characters after the last dot with no slash, so "a.com/clip.mp4" gives
        // ".mp4", while "a.com/path" (suffix "com/path") falls back to the media type. Query
        // strings are not stripped, so "x.mp4?t=1" yields a suffix longer than five and also falls
        // back.
        if (urlExtension.length in 2..5 && !urlExtension.contains('/')) {
            return ".$urlExtension"
        }

        // Fall back to media type
        return when (mediaType.lowercase()) {
            "image" -> ".jpg"
            "video" -> ".mp4"
            else -> ".bin"
        }
    }

    private companion object {
        const val MIN_FILE_SIZE_BYTES = 1024L
        const val MIN_FREE_SPACE_MB = 500L
    }
}
