package com.gardetra.tv

import android.app.ActivityManager
import android.app.AlarmManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import coil.Coil
import coil.memory.MemoryCache
import com.gardetra.tv.core.config.AppConfig
import com.gardetra.tv.receiver.BootReceiver
import com.gardetra.tv.service.sync.SyncWorker
import com.gardetra.tv.service.watchdog.WatchdogService
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class BackgroundJobsTest {
    @get:Rule
    val stub = StubRule()

    private val app: GardeTraApplication = ApplicationProvider.getApplicationContext()

    private fun runSync(screenId: Int): ListenableWorker.Result {
        if (screenId > 0) AppConfig(app).saveConfiguration("demo", 1, screenId)
        val worker = TestListenableWorkerBuilder<SyncWorker>(app).setWorkerFactory(app.workerFactory).build()
        return runBlocking { worker.doWork() }
    }

    @Test
    fun syncWorkerSyncsTheScreenAndCachesItsMedia() {
        assertEquals(ListenableWorker.Result.success(), runSync(11))
        val media = File(app.filesDir, "media").list()!!.sorted()
        assertEquals(listOf("101.png", "102.png", "103.png"), media)
    }

    @Test
    fun syncWorkerFailsUnconfiguredAndRetriesFailedSyncOrDownloads() {
        assertEquals(ListenableWorker.Result.failure(), runSync(0))
        assertEquals(ListenableWorker.Result.retry(), runSync(99))
        stub.screen(0, 2).getAsJsonArray("media")[0].asJsonObject.addProperty("file", "missing.png")
        assertEquals(ListenableWorker.Result.retry(), runSync(13))
    }

    @Test
    fun bootStartsActivityAndWatchdogAfterFiveSeconds() {
        listOf(
            Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_LOCKED_BOOT_COMPLETED,
            "android.intent.action.QUICKBOOT_POWERON", Intent.ACTION_MY_PACKAGE_REPLACED
        ).forEach { action ->
            app.sendBroadcast(Intent(action).setPackage(app.packageName))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4_900))
            assertNull(shadowOf(app).peekNextStartedActivity())
            val receiver = shadowOf(app).registeredReceivers.first { it.broadcastReceiver is BootReceiver }.broadcastReceiver
            val broadcast = shadowOf(shadowOf(receiver).originalPendingResult).future
            assertTrue(shadowOf(receiver).wentAsync() && !broadcast.isDone)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
            assertEquals(WatchdogService::class.java.name, shadowOf(app).nextStartedService.component?.className)
            assertTrue(broadcast.isDone)
        }
    }

    @Test
    fun failedBootStartSchedulesTheAlarmStart() {
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).removeActivity(ComponentName(app, MainActivity::class.java))
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).nextScheduledAlarm
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm!!.type)
    }

    @Test
    fun watchdogRunsInForegroundAndMemoryMonitorFreesTheImageCacheWhenLow() {
        val service = Robolectric.buildService(WatchdogService::class.java).create().get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(app.getString(R.string.watchdog_notification_title), shadowOf(notification).contentTitle)
        assertNotNull(service.networkMonitor)

        val cache = Coil.imageLoader(app).memoryCache!!
        cache[MemoryCache.Key("logo")] = MemoryCache.Value(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        assertFalse(service.memoryMonitor.checkMemory())
        assertEquals(1, cache.keys.size)

        val activityManager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(activityManager).setMemoryInfo(ActivityManager.MemoryInfo().apply { lowMemory = true })
        assertTrue(service.memoryMonitor.checkMemory())
        assertEquals(0, cache.size)
    }
}
