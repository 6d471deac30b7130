package com.gardetra.tv

import android.content.Intent
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.gardetra.tv.data.remote.update.AppUpdater
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class AppUpdateJobTest {
    @get:Rule(order = 0)
    val stub = StubRule()

    @get:Rule(order = 1)
    val app = ConfiguredApp()

    private lateinit var activity: MainActivity

    @Before
    fun start() {
        activity = app.start()
    }

    private fun check(subdomain: String): AppUpdater.UpdateResult {
        activity.appConfig.setSubdomain(subdomain)
        return runBlocking { activity.appUpdater.checkAndUpdate() }
    }

    @Test
    fun newerBuildIsDownloadedAndOfferedForInstall() {
        val update = stub.site().getAsJsonObject("update")
        update.addProperty("version_code", BuildConfig.VERSION_CODE + 1)
        shadowOf(activity.application).clearNextStartedActivities()

        assertEquals(AppUpdater.UpdateResult.UpdateDownloaded, check("demo"))
        val prompt = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, prompt.action)
        assertEquals("application/vnd.android.package-archive", prompt.type)
        assertEquals("com.gardetra.tv.fileprovider", prompt.data!!.authority)
        val apk = File(activity.cacheDir, "updates/update-${BuildConfig.VERSION_CODE + 1}.apk")
        assertEquals("/updates/${apk.name}", prompt.data!!.path)
        assertEquals(4096L, apk.length())
    }

    @Test
    fun sameBuildIsNoUpdateAndServerFailureIsAnError() {
        assertEquals(AppUpdater.UpdateResult.NoUpdateAvailable, check("demo"))
        assertEquals(AppUpdater.UpdateResult.Error("Update check failed: HTTP 500"), check("broken"))
    }
}
