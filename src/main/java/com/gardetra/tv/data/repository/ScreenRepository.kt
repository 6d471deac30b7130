package com.gardetra.tv.data.repository

import androidx.room.withTransaction
import com.gardetra.tv.core.config.AppConfig
import com.gardetra.tv.core.error.ErrorHandler
import com.gardetra.tv.core.error.RecoveryStrategy
import com.gardetra.tv.data.local.GardeTraDatabase
import com.gardetra.tv.data.local.dao.MediaDao
import com.gardetra.tv.data.local.dao.ScreenDao
import com.gardetra.tv.data.mapper.toDomain
import com.gardetra.tv.data.mapper.toEntity
import com.gardetra.tv.data.remote.api.GardeTraApiService
import com.gardetra.tv.data.remote.dto.ScreenDto
import com.gardetra.tv.domain.model.Screen
import com.gardetra.tv.domain.repository.IScreenRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Implementation of IScreenRepository
 * Following Clean Architecture: Data layer implements Domain interfaces
 * Uses atomic transactions and a circuit breaker for syncing
 */
class ScreenRepository @Inject constructor(
    private val api: GardeTraApiService,
    private val database: GardeTraDatabase,
    private val screenDao: ScreenDao,
    private val mediaDao: MediaDao,
    private val appConfig: AppConfig
) : IScreenRepository {
    
    // Circuit breaker for API sync: 5 failures, 60s reset
    private val syncCircuitBreaker = RecoveryStrategy.CircuitBreaker(
        failureThreshold = 5,
        resetTimeoutMs = 60000L
    )

    /**
     * Get screen from local cache, syncing from the API if it is missing
     */
    override suspend fun getScreenWithMedia(screenId: Int): Result<Screen> = withContext(Dispatchers.IO) {
        try {
            // Try local database first
            screenDao.getScreenWithMedia(screenId)?.toDomain()?.let {
                return@withContext Result.success(it)
            }
            
            // Not found locally, sync from API
            syncScreen(screenId)
        } catch (e: Exception) {
            ErrorHandler.log(e, "Error getting screen with media")
            Result.failure(e)
        }
    }
    
    override fun getScreenWithMediaFlow(screenId: Int): Flow<Screen?> {
        // Emits null while the screen is not in the database and re-emits whenever the underlying
        // Room tables change.
        return screenDao.getScreenWithMediaFlow(screenId).map { it?.toDomain() }
    }

    /**
     * Sync screen from API with circuit breaker protection
     */
    override suspend fun syncScreen(screenId: Int): Result<Screen> {
        // Once the breaker has counted five failed syncs it rejects calls until 60 s have passed,
        // so repeated lookups of a missing screen do not keep hitting the API.
        return syncCircuitBreaker.execute {
            syncScreenInternal(screenId)
        }
    }
    
    private suspend fun syncScreenInternal(screenId: Int): Result<Screen> {
        // Up to 3 retries with delays starting at 2 s and capped at 10 s; the breaker wraps the
        // whole retry sequence, not each attempt.
        return RecoveryStrategy.retryWithBackoff(
            maxAttempts = 3,
            initialDelayMs = 2000,
            maxDelayMs = 10000
        ) { attempt ->
            syncScreenAttempt(screenId, attempt)
        }
    }
    
    private suspend fun syncScreenAttempt(screenId: Int, attempt: Int): Result<Screen> {
        try {
            // attempt is zero-based, so it is shown here as attempt + 1.
            Timber.d("Syncing screen $screenId (attempt ${attempt + 1})")
            Timber.d("Current subdomain: ${appConfig.subdomain}")
            Timber.d("API Base URL: ${appConfig.apiBaseUrl}")
            
            // Get branch ID from database, falling back to a configured (positive) branch ID
            val storedScreen = withContext(Dispatchers.IO) {
                screenDao.getScreen(screenId)
            }
            val branchId = storedScreen?.branchId ?: appConfig.branchId.takeIf { it > 0 } ?: run {
                val error = Exception("Branch ID not configured. Cannot fetch screen details.")
                ErrorHandler.log(error, "Sync screen")
                return Result.failure(error)
            }
            
            // Try to get screen details from /screens/:branchId endpoint
            Timber.d("Fetching screens for branch $branchId to get screen $screenId details")
            var screenDto: ScreenDto? = null
            
            try {
                val screensResponse = api.getScreensForBranch(branchId)
                if (screensResponse.isSuccessful && screensResponse.body() != null) {
                    val screens = screensResponse.body()?.screens ?: emptyList()
                    screenDto = screens.firstOrNull { it.screenId == screenId }
                    if (screenDto != null) {
                        Timber.d("Found screen via /screens/$branchId endpoint")
                    }
                } else {
                    Timber.w("GET /screens/$branchId returned ${screensResponse.code()}")
                }
            } catch (e: Exception) {
                Timber.w(e, "Failed to fetch from /screens/$branchId, trying alternative")
            }
            
            // If screen details not found, try fetching the branch details
            if (screenDto == null) {
                // The branch lookup result is only logged; it never sets screenDto, so this block
                // has no effect on what is stored.
                try {
                    Timber.d("Trying to fetch branch $branchId details...")
                    val branchResponse = api.getBranch(branchId)
                    if (branchResponse.isSuccessful && branchResponse.body() != null) {
                        Timber.w("Branch endpoint worked but need to create minimal screen config")
                        // We'll create a minimal screen config - the media endpoint is what matters
                    }
                } catch (e: Exception) {
                    Timber.w(e, "Failed to fetch branch details")
                }
            }
            
            // If we still don't have screen details, create minimal config
            if (screenDto == null) {
                Timber.w("Could not fetch screen details from API, creating minimal screen entity")
                // When neither endpoint yields screen details, a placeholder keeping the stored
                // screen's settings (defaults for a screen not stored yet) is written so media can
                // still be synced; the media call below is the one that must succeed.
                screenDto = ScreenDto(
                    screenId = screenId,
                    branchId = branchId,
                    screenName = storedScreen?.name ?: "Screen $screenId",
                    orientation = storedScreen?.orientation ?: 0,
                    transitionType = storedScreen?.transitionType ?: "normal",
                    transitionDuration = storedScreen?.transitionDuration ?: 5,
                    isHidden = if (storedScreen?.isHidden == true) 1 else 0,
                    sharedScreenGroupId = storedScreen?.sharedScreenGroupId
                )
                Timber.i("Created minimal screen entity - will fetch media separately")
            }
            
            // Try to get media - base URL from appConfig is only used for logging
            val apiBaseUrl = appConfig.apiBaseUrl
            Timber.d("API Base URL: $apiBaseUrl")
            Timber.d("Fetching media from: ${apiBaseUrl}screens/$screenId/media")
            val mediaResponse = api.getMediaForScreen(screenId)
            
            Timber.d("Media API response code: ${mediaResponse.code()}")
            Timber.d("Media API response message: ${mediaResponse.message()}")
            Timber.d("Media API response successful: ${mediaResponse.isSuccessful}")
            
            // Unlike the screen lookups above, a failed media request ends the attempt with a
            // failure, which lets the retry wrapper try again.
            if (!mediaResponse.isSuccessful || mediaResponse.body() == null) {
                val error = Exception("Failed to fetch media from ${apiBaseUrl}screens/$screenId/media - HTTP ${mediaResponse.code()}: ${mediaResponse.message()}")
                ErrorHandler.log(error, "Sync screen")
                return Result.failure(error)
            }
            
            val mediaList = mediaResponse.body()!!.media
            Timber.d("API returned ${mediaList.size} media items for screen $screenId")
            
            if (mediaList.isEmpty()) {
                Timber.w("Screen $screenId has no media items!")
            }
            
            // ═══════════════════════════════════════════════════════════════
            // Atomic Room transaction with mediaDao.insertAll() INSIDE
            // This ensures Room emits ONLY ONCE after transaction completes
            // ═══════════════════════════════════════════════════════════════
            withContext(Dispatchers.IO) {
                Timber.i("=== Starting ATOMIC transaction for screen $screenId ===")
                
                // 1. Prepare entities BEFORE transaction
                val screenEntity = screenDto.toEntity()
                
                // Preserve cached state of media whose URL is unchanged
                val existingMedia = mediaDao.getMediaForScreen(screenId).associateBy { it.id }
                // A media row keeps its local path, size and CACHED state only when it was already
                // cached and its URL is identical; any other row is written fresh, so a changed
                // URL forces a re-download.
                val mediaEntities = mediaList.map { dto ->
                    val entity = dto.toEntity(screenId)
                    
                    val existing = existingMedia[dto.mediaId]
                    // Matching is by media ID, so a media item moved to a new URL under the same
                    // ID is treated as new content.
                    if (existing != null && existing.downloadState == "CACHED" && existing.url == entity.url) {
                        // Preserve cached state if URL unchanged
                        entity.copy(
                            localPath = existing.localPath,
                            downloadState = existing.downloadState,
                            fileSizeBytes = existing.fileSizeBytes
                        )
                    } else {
                        if (existing?.url != entity.url) {
                            Timber.i("Media ${dto.mediaId} URL changed, marking for re-download")
                        }
                        entity
                    }
                }
                val currentMediaIds = mediaList.map { it.mediaId }
                
                // 2. Atomic transaction - ALL DB operations in ONE block
                database.withTransaction {
                    // Insert/update screen
                    Timber.d("  [TX] Inserting screen entity: id=${screenEntity.id}")
                    screenDao.insertScreen(screenEntity)
                    
                    // Insert/update media within SAME transaction
                    if (mediaEntities.isNotEmpty()) {
                        Timber.d("  [TX] Inserting ${mediaEntities.size} media entities")
                        mediaDao.insertAll(mediaEntities)
                        
                        // Clean up obsolete media within SAME transaction
                        Timber.d("  [TX] Deleting obsolete media (keeping ${currentMediaIds.size} IDs)")
                        // Rows for this screen whose IDs are absent from the latest API list are
                        // removed in the same transaction as the inserts, so no observer sees old
                        // and new media mixed.
                        mediaDao.deleteNotInList(screenId, currentMediaIds)
                    } else {
                        Timber.d("  [TX] No media - deleting all media for screen")
                        // An empty media list from the API wipes every cached media row for this
                        // screen rather than keeping stale ones.
                        mediaDao.deleteAllForScreen(screenId)
                    }
                    
                    Timber.d("  [TX] Transaction complete - committing...")
                }
                // Transaction commits atomically - Room Flow emits ONCE with complete data
                
                Timber.i("✓ ATOMIC TRANSACTION COMMITTED: screen=${screenEntity.id}, media=${mediaEntities.size}")
                Timber.d("  Preserved ${mediaEntities.count { it.downloadState == "CACHED" }} cached media")
                Timber.i("=== Room Flow will emit final state ONCE ===")
            }
            
            Timber.i("Screen $screenId synced successfully (${mediaList.size} media items)")
            
            // Get screen with media
            val screenWithMedia = withContext(Dispatchers.IO) {
                // Re-read from the database so the result reflects merged cached state rather than
                // the raw API data.
                screenDao.getScreenWithMedia(screenId)
            }
            if (screenWithMedia == null) {
                Timber.e("Screen $screenId not found in database after sync!")
                return Result.failure(Exception("Screen not found after sync"))
            }
            
            Timber.d("Retrieved screen from DB: id=${screenWithMedia.screen.id}, mediaCount=${screenWithMedia.mediaItems.size}")
            
            // Check if screen has media after sync
            if (screenWithMedia.mediaItems.isEmpty()) {
                Timber.w("Screen has no media items - screen will be invalid!")
                return Result.failure(
                    Exception("Screen $screenId has no media items. Please add media to this screen in the admin panel.")
                )
            }
            
            return Result.success(screenWithMedia.toDomain())
        } catch (e: Exception) {
            ErrorHandler.log(e, "Sync screen internal")
            return Result.failure(e)
        }
    }

    /**
     * Clear cached data
     */
    override suspend fun clearCache() = withContext(Dispatchers.IO) {
        try {
            // Screens and media are deleted in separate statements outside a transaction; a
            // failure between them leaves media rows without their screen, and the error is only
            // logged.
            screenDao.deleteAll()
            mediaDao.deleteAll()
            Timber.i("Screen cache cleared")
        } catch (e: Exception) {
            ErrorHandler.log(e, "Clear cache")
        }
    }
}
