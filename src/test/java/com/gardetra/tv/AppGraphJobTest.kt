package com.gardetra.tv

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.test.ext.junit.runners.AndroidJUnit4
import coil.Coil
import coil.decode.SvgDecoder
import com.gardetra.tv.presentation.display.DisplayViewModel
import com.gardetra.tv.presentation.onboarding.OnboardingViewModel
import com.gardetra.tv.presentation.setup.SetupViewModel
import com.gardetra.tv.service.sync.SyncWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppGraphJobTest {
    @get:Rule(order = 0)
    val stub = StubRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startJoinsTheHiltGraphSchedulesSyncAndBuildsTheImageLoader() {
        val activity = compose.activity
        val app = activity.application as GardeTraApplication
        assertNull(activity.appConfig.subdomain)
        assertNotNull(activity.appUpdater)
        assertFalse(activity.webSocketClient.isConnected)

        val viewModels = ViewModelProvider(activity)
        listOf(OnboardingViewModel::class.java, DisplayViewModel::class.java, SetupViewModel::class.java)
            .forEach { assertTrue(it.isInstance(viewModels[it])) }

        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("sync_content").get()
        assertEquals(1, work.size)
        assertTrue(work[0].state != WorkInfo.State.CANCELLED)
        // SyncWorker has no (Context, WorkerParameters) constructor: only HiltWorkerFactory can build it
        TestListenableWorkerBuilder<SyncWorker>(app).setWorkerFactory(app.workerFactory).build()

        val loader = Coil.imageLoader(app)
        assertTrue(loader.components.decoderFactories.any { it is SvgDecoder.Factory })
    }
}
