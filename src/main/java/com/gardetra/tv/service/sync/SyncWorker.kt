/*
 * A background job refreshes the configured screen from the server, then downloads every media
 * item the repository reports as pending. Each stage maps to a WorkManager result. An unconfigured
 * id or a null screen gives failure. A failed sync, a thrown exception, or a batch where nothing
 * downloaded but something failed gives retry. Hilt assisted injection supplies the repositories
 * and config, and WorkManager supplies the context and parameters.
 */
package com.gardetra.tv.service.sync

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.gardetra.tv.core.config.AppConfig
import com.gardetra.tv.domain.repository.IMediaRepository
import com.gardetra.tv.domain.repository.IScreenRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import timber.log.Timber

/**
 * Worker per sincronizzazione contenuti con il server.
 */
@HiltWorker
class SyncWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val screenRepository: IScreenRepository,
    private val mediaRepository: IMediaRepository,
    private val appConfig: AppConfig
) : CoroutineWorker(context, params) {

    companion object {
        const val WORK_NAME = "sync_content"
    }

    override suspend fun doWork(): Result {
        return try {
            Timber.i("Sync worker started")

            val screenId = appConfig.screenId
            // Ids of zero or below count as unconfigured. Returning failure means WorkManager will
            // not reschedule this run.
            if (screenId <= 0) {
                Timber.w("Screen ID not configured, skipping sync")
                return Result.failure()
            }

            // Sincronizza configurazione screen
            val screenResult = screenRepository.syncScreen(screenId)
            if (screenResult.isFailure) {
                Timber.e("Failed to sync screen configuration")
                // Retry hands the run back to WorkManager, which reschedules it under its backoff
                // policy.
                return Result.retry()
            }

            // A successful sync that holds null is treated as a permanent failure.
            val screen = screenResult.getOrNull() ?: run {
                Timber.e("Screen is null after sync")
                return Result.failure()
            }

            Timber.d("Screen synced: ${screen.name}, ${screen.mediaItems.size} media items")

            // Scarica media mancanti
            val pendingDownloads = mediaRepository.getPendingDownloads()
            Timber.d("${pendingDownloads.size} media items need downloading")

            var downloadedCount = 0
            var failedCount = 0

            // Downloads run one after another. A failure is counted rather than thrown, so one bad
            // item does not stop the rest.
            for (mediaItem in pendingDownloads) {
                val result = mediaRepository.downloadMedia(mediaItem)
                if (result.isSuccess) {
                    downloadedCount++
                    Timber.d("Downloaded: ${mediaItem.name}")
                } else {
                    failedCount++
                    Timber.w("Failed to download: ${mediaItem.name}")
                }
            }

            Timber.i("Sync completed - Downloaded: $downloadedCount, Failed: $failedCount")

            // Example: 0 downloaded and 3 failed gives retry. 2 downloaded and 1 failed gives
            // success, leaving that item for a later run. An empty pending list gives 0 and 0,
            // which is also success.
            if (failedCount > 0 && downloadedCount == 0) {
                Result.retry()
            } else {
                Result.success()
            }
        } catch (e: Exception) {
            Timber.e(e, "Sync worker failed")
            Result.retry()
        }
    }
}
