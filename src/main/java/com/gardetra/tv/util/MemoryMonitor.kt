package com.gardetra.tv.util

import android.app.ActivityManager
import android.content.Context
import coil.ImageLoader
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Watches the device's memory and frees Coil's memory cache when memory runs low.
 */
@Singleton
class MemoryMonitor @Inject constructor(
    @ApplicationContext context: Context,
    private val applicationScope: CoroutineScope,
    private val imageLoader: ImageLoader
) {
    private val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    private var monitorJob: Job? = null

    fun startMonitoring() {
        if (monitorJob?.isActive == true) return
        monitorJob = applicationScope.launch {
            while (isActive) {
                checkMemory()
                delay(CHECK_INTERVAL_MS)
            }
        }
    }

    fun stopMonitoring() {
        monitorJob?.cancel()
        monitorJob = null
    }

    /**
     * Returns true when memory was low and the image cache was cleared.
     */
    fun checkMemory(): Boolean {
        val info = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(info)
        if (!info.lowMemory) return false
        Timber.w("Low memory (${info.availMem / (1024 * 1024)}MB available) - clearing image cache")
        imageLoader.memoryCache?.clear()
        return true
    }

    private companion object {
        const val CHECK_INTERVAL_MS = 30_000L
    }
}
