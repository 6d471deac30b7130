/*
 * Keeps one restaurant record in the local database in step with the remote settings endpoint and
 * caches its logo as a file in app-private storage. Reads go to the DAO, either once or as a flow
 * mapped to the domain model. A sync fetches settings through the API service and stores them as
 * an entity tagged with the configured subdomain. When a logo URL is present and no cached path is
 * set, the sync calls the logo download, which writes the file and records its path back through
 * the DAO. Each suspend method runs on the IO dispatcher and turns caught exceptions into a failed
 * Result.
 */
package com.gardetra.tv.data.repository

import android.content.Context
import com.gardetra.tv.core.config.AppConfig
import com.gardetra.tv.core.error.ErrorHandler
import com.gardetra.tv.data.local.dao.RestaurantDao
import com.gardetra.tv.data.mapper.toDomain
import com.gardetra.tv.data.mapper.toEntity
import com.gardetra.tv.data.remote.api.GardeTraApiService
import com.gardetra.tv.domain.model.Restaurant
import com.gardetra.tv.domain.repository.IRestaurantRepository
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

class RestaurantRepository @Inject constructor(
    private val api: GardeTraApiService,
    private val restaurantDao: RestaurantDao,
    private val appConfig: AppConfig,
    @ApplicationContext private val context: Context,
    private val okHttpClient: OkHttpClient
) : IRestaurantRepository {

    /**
     * An empty table yields success with null, so callers must tell a missing row apart from a
     * read failure.
     */
    override suspend fun getRestaurant(): Result<Restaurant?> = withContext(Dispatchers.IO) {
        try {
            val entity = restaurantDao.getRestaurant()
            Result.success(entity?.toDomain())
        } catch (e: Exception) {
            ErrorHandler.log(e, "Error getting restaurant from database")
            Result.failure(e)
        }
    }

    override fun getRestaurantFlow(): Flow<Restaurant?> {
        // Each emission of the DAO flow is mapped on its own, so a null row stays null instead of
        // failing the mapping.
        return restaurantDao.getRestaurantFlow().map { it?.toDomain() }
    }

    override suspend fun syncRestaurantSettings(): Result<Restaurant> = withContext(Dispatchers.IO) {
        try {
            // This URL is built only for logging; the request itself goes through the API service.
            val url = "${appConfig.apiBaseUrl}settings/restaurant"
            Timber.i("=== Syncing restaurant settings ===")
            Timber.i("API URL: $url")

            val response = api.getRestaurantSettings()
            Timber.i("Response code: ${response.code()}")
            Timber.i("Response successful: ${response.isSuccessful}")

            // A successful status with an empty body also falls into the failure branch.
            if (response.isSuccessful && response.body() != null) {
                val settings = response.body()!!
                Timber.i("Response body received")
                Timber.i("Restaurant settings: id=${settings.restaurantId}, nameEn=${settings.restaurantNameEn}")
                Timber.i("Logo URL from API: ${settings.logoUrl}")

                // Without a configured subdomain, the entity is stored under the literal
                // "unknown".
                val subdomain = appConfig.subdomain ?: "unknown"
                val entity = settings.toEntity(subdomain)

                Timber.i("Saving restaurant to database: id=${entity.id}, name=${entity.name}, logoUrl=${entity.logoUrl}")
                restaurantDao.insertRestaurant(entity)
                Timber.i("✓ Restaurant saved to database")

                val domain = entity.toDomain()

                // Download logo automatically if URL is present
                if (domain.logoUrl.isNullOrBlank()) {
                    Timber.w("No logo URL provided in restaurant settings")
                } else if (domain.cachedLogoPath.isNullOrBlank()) {
                    Timber.i("Logo URL found, will download: ${domain.logoUrl}")
                    // The returned Result is not checked, so a failed download still lets the sync
                    // succeed.
                    downloadLogo(domain)
                }

                Timber.i("=== Restaurant settings synced successfully ===")
                Result.success(domain)
            } else {
                // The error body is read once and reused in both the log line and the exception
                // message.
                val errorBody = response.errorBody()?.string() ?: "No error body"
                Timber.e("Failed to fetch restaurant settings: HTTP ${response.code()}")
                Timber.e("Error body: $errorBody")
                val error = Exception("Failed to fetch restaurant settings: HTTP ${response.code()} - $errorBody")
                ErrorHandler.log(error, "Sync restaurant settings")
                Result.failure(error)
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception during restaurant sync: ${e.message}")
            ErrorHandler.log(e, "Sync restaurant settings")
            Result.failure(e)
        }
    }

    override suspend fun downloadLogo(restaurant: Restaurant): Result<String> = withContext(Dispatchers.IO) {
        try {
            // A blank or null URL fails before any directory or network work is done.
            if (restaurant.logoUrl.isNullOrBlank()) {
                return@withContext Result.failure(Exception("No logo URL provided"))
            }

            Timber.i("Downloading restaurant logo from: ${restaurant.logoUrl}")

            // Create app-private directory for logos
            val logoDir = File(context.filesDir, "logos")
            if (!logoDir.exists()) {
                logoDir.mkdirs()
            }

            // Build filename from restaurant id and the extension of the URL's last path segment
            val extension = restaurant.logoUrl.substringAfterLast("/").substringAfterLast(".", "png")
            val filename = "restaurant_logo_${restaurant.id}.$extension"
            val logoFile = File(logoDir, filename)
            // Canonical paths are compared, so a name that resolves outside the logos directory
            // through the id or the extension is rejected before anything is written.
            if (!logoFile.canonicalPath.startsWith(logoDir.canonicalPath + File.separator)) {
                throw Exception("Invalid logo file name: $filename")
            }

            // Download file
            val request = Request.Builder()
                .url(restaurant.logoUrl)
                .build()

            // The use block closes the response even when the non-success check below throws.
            okHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    throw Exception("Failed to download logo: HTTP ${response.code}")
                }

                val body = response.body ?: throw Exception("Empty response body")

                // Write to file
                FileOutputStream(logoFile).use { outputStream ->
                    body.byteStream().copyTo(outputStream)
                }
            }

            val cachedPath = logoFile.absolutePath
            Timber.i("✓ Logo downloaded successfully: $cachedPath (${logoFile.length()} bytes)")

            // Update database with cached path
            restaurantDao.updateCachedLogoPath(restaurant.id, cachedPath)

            Result.success(cachedPath)
        } catch (e: Exception) {
            ErrorHandler.log(e, "Download restaurant logo")
            Result.failure(e)
        }
    }
}
