/*
 * Serves branch and screen data to the domain layer by calling the remote API, mapping each DTO to
 * a domain model and writing its entity form through the DAOs. Both methods return a Result
 * instead of throwing. When anything inside the try throws, the catch reads the DAOs and succeeds
 * with cached rows if present.
 */
package com.gardetra.tv.data.repository

import com.gardetra.tv.data.local.dao.BranchDao
import com.gardetra.tv.data.local.dao.MediaDao
import com.gardetra.tv.data.local.dao.ScreenDao
import com.gardetra.tv.data.mapper.toDomain
import com.gardetra.tv.data.mapper.toEntity
import com.gardetra.tv.data.remote.api.GardeTraApiService
import com.gardetra.tv.domain.model.Branch
import com.gardetra.tv.domain.model.Screen
import com.gardetra.tv.domain.repository.IBranchRepository
import javax.inject.Inject
import timber.log.Timber

/**
 * Repository for managing branch data.
 * Fetches from the network first and falls back to the local cache on errors.
 */
class BranchRepository @Inject constructor(
    private val api: GardeTraApiService,
    private val branchDao: BranchDao,
    private val screenDao: ScreenDao,
    private val mediaDao: MediaDao
) : IBranchRepository {
    
    override suspend fun getBranch(branchId: Int): Result<Branch> {
        return try {
            val response = api.getBranch(branchId)
            // Both checks are needed because a successful status can carry an empty body. A
            // non-successful response becomes a failure carrying the HTTP code, for example 404,
            // without consulting the cache, since only thrown exceptions reach the catch.
            if (response.isSuccessful && response.body() != null) {
                val branchDto = response.body()!!
                // The domain model is built before caching. If the insert throws, the catch
                // returns the cached row or the failure rather than this fresh branch.
                val branch = branchDto.toDomain()
                
                // Cache locally
                branchDao.insertBranch(branchDto.toEntity())
                
                Result.success(branch)
            } else {
                Result.failure(Exception("Failed to fetch branch: ${response.code()}"))
            }
        } catch (e: Exception) {
            Timber.e(e, "Error fetching branch")
            // Try to return cached data
            val cachedBranch = branchDao.getBranch(branchId)
            // A null from the DAO means nothing was cached for this id, so the original exception
            // is returned.
            if (cachedBranch != null) {
                Result.success(cachedBranch.toDomain())
            } else {
                Result.failure(e)
            }
        }
    }
    
    override suspend fun getScreensForBranch(branchId: Int): Result<List<Screen>> {
        return try {
            val response = api.getScreensForBranch(branchId)
            if (response.isSuccessful && response.body() != null) {
                // A null screens field counts as empty, which yields success with no screens and
                // caches nothing.
                val screensDto = response.body()!!.screens ?: emptyList()
                
                val screens = screensDto.map { screenDto ->
                    val screenEntity = screenDto.toEntity()
                    
                    // Cache screens and media
                    screenDao.insertScreen(screenEntity)
                    
                    // Each media entity takes the DTO's screenId. A null media list caches the
                    // screen with no media rows.
                    val mediaEntities = screenDto.media?.map { 
                        it.toEntity(screenDto.screenId) 
                    } ?: emptyList()
                    
                    mediaEntities.forEach { mediaDao.insertMedia(it) }
                    
                    screenEntity.toDomain(mediaEntities.map { it.toDomain() })
                }
                
                Result.success(screens)
            } else {
                Result.failure(Exception("Failed to fetch screens: ${response.code()}"))
            }
        } catch (e: Exception) {
            Timber.e(e, "Error fetching screens for branch")
            // Try to return cached data
            val cachedScreens = screenDao.getScreensForBranch(branchId)
            // An empty list means no screens are cached for this branch, so the caught exception
            // is passed on.
            if (cachedScreens.isNotEmpty()) {
                // Each cached screen carries the media rows cached with it above.
                val screens = cachedScreens.map { screenEntity ->
                    screenEntity.toDomain(mediaDao.getMediaForScreen(screenEntity.id).map { it.toDomain() })
                }
                Result.success(screens)
            } else {
                Result.failure(e)
            }
        }
    }
}
