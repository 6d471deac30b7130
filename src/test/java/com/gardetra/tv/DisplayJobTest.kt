package com.gardetra.tv

import android.os.Looper
import android.os.SystemClock
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.gardetra.tv.core.config.AppConfig
import com.gardetra.tv.presentation.display.DisplayUiState
import com.gardetra.tv.presentation.display.DisplayViewModel
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class DisplayJobTest {
    @get:Rule(order = 0)
    val stub = StubRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private lateinit var viewModel: DisplayViewModel

    private fun launch(screenId: Int, branchId: Int = 1) {
        AppConfig(ApplicationProvider.getApplicationContext()).saveConfiguration("demo", branchId, screenId)
        ActivityScenario.launch(MainActivity::class.java).onActivity {
            viewModel = ViewModelProvider(it)[DisplayViewModel::class.java]
        }
    }

    private fun current(): Int? = (viewModel.uiState.value as? DisplayUiState.Success)?.currentMedia?.id

    /** Advances the app's clock in 100 ms steps until the current media changes; returns the new id. */
    private fun nextMedia(): Int? {
        val before = current()
        awaitMain(stepMs = 100) { current() != before }
        return current()
    }

    @Test
    fun playsCachedImagesInOrderForTheTransitionDurationAndLoops() {
        launch(11)
        awaitMain(stepMs = 100) { current() == 101 }
        assertEquals(102, nextMedia())
        val shownAt = SystemClock.uptimeMillis()
        assertEquals(103, nextMedia())
        assertEquals(3000.0, (SystemClock.uptimeMillis() - shownAt).toDouble(), 100.0)
        assertEquals(101, nextMedia())
    }
}
