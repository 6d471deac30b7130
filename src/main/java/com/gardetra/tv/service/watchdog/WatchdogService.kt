package com.gardetra.tv.service.watchdog

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.IBinder
import com.gardetra.tv.R
import com.gardetra.tv.util.MemoryMonitor
import com.gardetra.tv.util.NetworkMonitor
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Foreground service that keeps the app's process alive and watches memory and connectivity.
 */
@AndroidEntryPoint
class WatchdogService : Hilt_WatchdogService() {

    @Inject
    lateinit var memoryMonitor: MemoryMonitor

    @Inject
    lateinit var networkMonitor: NetworkMonitor

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onCreate() {
        super.onCreate()
        startForeground(NOTIFICATION_ID, buildNotification())
        memoryMonitor.startMonitoring()
        scope.launch {
            networkMonitor.isConnectedFlow.collect { Timber.i("Watchdog: network connected=$it") }
        }
        Timber.i("WatchdogService started")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        memoryMonitor.stopMonitoring()
        scope.cancel()
        super.onDestroy()
    }

    private fun buildNotification(): Notification {
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.watchdog_notification_title), NotificationManager.IMPORTANCE_LOW)
        )
        return Notification.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.watchdog_notification_title))
            .setContentText(getString(R.string.watchdog_notification_message))
            .setSmallIcon(R.drawable.ic_notification)
            .setOngoing(true)
            .build()
    }

    private companion object {
        const val CHANNEL_ID = "watchdog"
        const val NOTIFICATION_ID = 1001
    }
}
