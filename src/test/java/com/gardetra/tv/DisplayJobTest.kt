package com.gardetra.tv

import android.os.SystemClock
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.gardetra.tv.presentation.display.DisplayUiState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DisplayJobTest {
    @get:Rule(order = 0)
    val stub = StubRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @get:Rule(order = 2)
    val app = ConfiguredApp()

    private fun launch(screenId: Int) = app.launch(screenId)

    private fun current() = app.current()

    private val viewModel get() = app.viewModel

    /** Advances the app's clock in 100 ms steps until the current media changes; returns the new id. */
    private fun nextMedia(): Int? {
        val before = current()
        awaitMain(stepMs = 100, compose = compose) { current() != before }
        return current()
    }

    @Test
    fun playsCachedImagesInOrderForTheTransitionDurationAndLoops() {
        launch(11)
        awaitMain(stepMs = 100, compose = compose) { current() == 101 }
        assertEquals(102, nextMedia())
        val shownAt = SystemClock.uptimeMillis()
        assertEquals(103, nextMedia())
        assertEquals(3000.0, (SystemClock.uptimeMillis() - shownAt).toDouble(), 100.0)
        assertEquals(101, nextMedia())
    }

    @Test
    fun videoIsPlayedThroughExoPlayerAndTheLoopMovesOnWhenItStops() {
        launch(12)
        awaitMain(stepMs = 100, compose = compose) { current() == 104 }
        assertEquals(105, nextMedia())
        val videoAt = SystemClock.uptimeMillis()
        assertEquals(104, nextMedia())
        assertTrue(SystemClock.uptimeMillis() - videoAt < 60_000)
    }

    @Test
    fun showsDownloadingWhileNothingIsCached() {
        stub.screen(0, 0).getAsJsonArray("media").forEach { it.asJsonObject.addProperty("file", "missing.png") }
        launch(11)
        compose.waitForText("Downloading media...")
        assertEquals(null, current())
    }

    @Test
    fun screenLosingItsMediaShowsErrorAndRetrySyncsAgain() {
        launch(11)
        awaitMain(stepMs = 100, compose = compose) { current() == 101 }
        val media = stub.screen(0, 0).remove("media")
        stub.screen(0, 0).add("media", com.google.gson.JsonArray())
        viewModel.fullSyncAndUpdate()
        awaitMain(stepMs = 100, compose = compose) { viewModel.uiState.value is DisplayUiState.Error }
        compose.waitForText("Retry")
        stub.screen(0, 0).add("media", media)
        compose.onNodeWithText("Retry").performClick()
        awaitMain(stepMs = 100, compose = compose) { current() != null }
    }

    @Test
    fun hiddenScreenShowsTheCachedLogo() {
        launch(13)
        awaitMain { viewModel._restaurant.value?.cachedLogoPath != null }
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("Restaurant Logo").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun hiddenScreenShowsTheNameWithoutLogo() {
        stub.site().getAsJsonObject("restaurant").remove("logo")
        launch(13)
        compose.waitForText("Garden Table")
    }

    @Test
    fun hiddenScreenShowsFallbackWithoutRestaurant() {
        stub.site().remove("restaurant")
        launch(13)
        awaitMain(stepMs = 100, compose = compose) { compose.onAllNodesWithText("Screen Hidden").fetchSemanticsNodes().isNotEmpty() }
    }
}
