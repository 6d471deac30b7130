/*
 * Application entry point that connects dependency injection to WorkManager, supplies the app-wide
 * Coil image loader and schedules a recurring content sync at startup. Hilt injects workerFactory
 * during super.onCreate(), and the WorkManager configuration getter reads it, so scheduling has to
 * come after that call. Coil calls newImageLoader to get one shared loader that decodes SVG and
 * animated GIFs and uses both a memory cache and a disk cache.
 */
package com.gardetra.tv

import android.os.Build
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.decode.SvgDecoder
import coil.disk.DiskCache
import coil.memory.MemoryCache
import coil.request.CachePolicy
import com.gardetra.tv.service.sync.SyncWorker
import dagger.hilt.android.HiltAndroidApp
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import timber.log.Timber

@HiltAndroidApp
class GardeTraApplication : Hilt_GardeTraApplication(), Configuration.Provider, ImageLoaderFactory {

    /**
     * Lets WorkManager build SyncWorker with injected dependencies; because it is lateinit,
     * reading it before Hilt injection throws.
     */
    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .setMinimumLoggingLevel(android.util.Log.INFO)
            .build()

    override fun onCreate() {
        // Must run first because it performs Hilt injection, and the scheduling below asks
        // WorkManager for its instance, which can read workerFactory through
        // workManagerConfiguration.
        super.onCreate()

        Timber.i("Light Screens application starting")

        // Schedule periodic background sync
        schedulePeriodicSync()
    }

    /**
     * Custom ImageLoader with optimized caching configuration
     */
    override fun newImageLoader(): ImageLoader {
        return ImageLoader.Builder(this)
            .components {
                // Add support for SVG
                add(SvgDecoder.Factory())

                // Add support for animated GIFs
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    add(ImageDecoderDecoder.Factory())
                } else {
                    add(GifDecoder.Factory())
                }
            }
            .memoryCache {
                MemoryCache.Builder(this)
                    // Use 35% of available memory for image cache
                    .maxSizePercent(0.35)
                    .strongReferencesEnabled(true)
                    .build()
            }
            .diskCache {
                DiskCache.Builder()
                    .directory(cacheDir.resolve("image_cache"))
                    // Adaptive disk cache: 25% of free space, min 64MB, max 512MB
                    .maxSizeBytes(
                        (cacheDir.freeSpace / 4)
                            .coerceAtLeast(64 * 1024 * 1024)
                            .coerceAtMost(512 * 1024 * 1024)
                    )
                    .build()
            }
            // Enable memory and disk cache policies
            .memoryCachePolicy(CachePolicy.ENABLED)
            .diskCachePolicy(CachePolicy.ENABLED)
            // Disable crossfade animation
            .crossfade(false)
            // Enable hardware bitmaps
            .allowHardware(true)
            .build()
    }

    /**
     * Schedule periodic content synchronization
     * Runs every 15 minutes
     */
    private fun schedulePeriodicSync() {
        val syncRequest = PeriodicWorkRequestBuilder<SyncWorker>(
            15, TimeUnit.MINUTES
        ).build()

        // KEEP leaves an already enqueued sync_content job and its timing untouched, so calling
        // this on every app start neither resets nor duplicates the schedule.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            "sync_content",
            ExistingPeriodicWorkPolicy.KEEP,
            syncRequest
        )

        Timber.d("Periodic sync scheduled (every 15 minutes)")
    }
}
