/*
 * Robolectric tests of the display inside a running MainActivity. ConfiguredApp drives them
 * against the StubRule server, and they are observed through the current media id, the view model
 * state, the view tree and Compose text. Rule order matters: the stub comes up first, then the
 * Compose rule, then the app that launches against both. Cases cover the image loop and its
 * timing, video playback through ExoPlayer and its release, the downloading, error and retry
 * states, and the three hidden-screen views.
 */
package com.gardetra.tv

import android.os.SystemClock
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.core.view.allViews
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.gardetra.tv.presentation.display.DisplayUiState
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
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

    /** Advances the app's clock in [stepMs] steps until the current media changes; returns the new id. */
    private fun nextMedia(stepMs: Long = 100): Int? {
        val before = current()
        awaitMain(stepMs = stepMs, compose = compose) { current() != before }
        return current()
    }

    @Test
    fun playsCachedImagesInOrderForTheTransitionDurationAndLoops() {
        launch(11)
        // Screen 11 shows its cached images 101, 102 and 103 in that order.
        awaitMain(stepMs = 100, compose = compose) { current() == 101 }
        // 10 ms steps keep the gap measured below well inside its 100 ms tolerance.
        assertEquals(102, nextMedia(stepMs = 10))
        val shownAt = SystemClock.uptimeMillis()
        assertEquals(103, nextMedia(stepMs = 10))
        // 103 is expected about 3000 ms after 102 appeared, the per-image time for screen 11.
        assertEquals(3000.0, (SystemClock.uptimeMillis() - shownAt).toDouble(), 100.0)
        // After the last item the loop wraps back to the first.
        assertEquals(101, nextMedia())
    }

    /** The ExoPlayer of the video on screen, if one shows. */
    private fun player(): Player? = app.activity.window.decorView.allViews.filterIsInstance<PlayerView>().firstOrNull()?.player

    @Test
    fun videoIsPlayedThroughExoPlayerAndTheLoopMovesOnWhenItStops() {
        launch(12)
        // Screen 12 alternates image 104 and video 105.
        awaitMain(stepMs = 100, compose = compose) { current() == 104 }
        assertEquals(105, nextMedia())
        val videoAt = SystemClock.uptimeMillis()
        awaitMain(stepMs = 100, compose = compose) { player() != null }
        val video = player()!!
        // The loop leaves the video once it stops, well under 60 s after it appeared, so the video
        // is not held to an image timer.
        assertEquals(104, nextMedia())
        assertTrue(SystemClock.uptimeMillis() - videoAt < 60_000)
        awaitMain(stepMs = 100, compose = compose) { player() == null }
        assertEquals(Player.STATE_IDLE, video.playbackState) // released with its slot
    }

    @Test
    fun aVideoPlayingAloneStartsOverWhenItEnds() {
        // Dropping the image leaves the video as the only media on the screen.
        stub.screen(0, 1).getAsJsonArray("media").remove(0)
        launch(12)
        awaitMain(stepMs = 100, compose = compose) { player() != null }
        var ends = 0
        // The listener is added once the player exists. Seeing two ends shows the video started
        // over after the first one.
        player()!!.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) ends++
            }
        })
        awaitMain(stepMs = 100, compose = compose) { ends == 2 }
    }

    @Test
    fun showsDownloadingWhileNothingIsCached() {
        // Every file fails to download, so nothing becomes cached.
        stub.screen(0, 0).getAsJsonArray("media").forEach { it.asJsonObject.addProperty("file", "missing.png") }
        launch(11)
        compose.waitForText("Downloading media...")
        // No media is current while the downloading message shows.
        assertEquals(null, current())
    }

    @Test
    fun screenLosingItsMediaShowsErrorAndRetrySyncsAgain() {
        launch(11)
        awaitMain(stepMs = 100, compose = compose) { current() == 101 }
        // The removed media array is kept so it can be put back before Retry is pressed.
        val media = stub.screen(0, 0).remove("media")
        stub.screen(0, 0).add("media", com.google.gson.JsonArray())
        // A full sync against the empty list is expected to end in the Error state with a Retry
        // button.
        viewModel.fullSyncAndUpdate()
        awaitMain(stepMs = 100, compose = compose) { viewModel.uiState.value is DisplayUiState.Error }
        compose.waitForText("Retry")
        stub.screen(0, 0).add("media", media)
        // Retry syncs again, and playback resumes with the restored media.
        compose.onNodeWithText("Retry").performClick()
        awaitMain(stepMs = 100, compose = compose) { current() != null }
    }

    @Test
    fun hiddenScreenShowsTheCachedLogo() {
        launch(13)
        // Screen 13 is hidden; its logo is first cached to a local path and then shown.
        awaitMain { viewModel._restaurant.value?.cachedLogoPath != null }
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("Restaurant Logo").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun hiddenScreenShowsTheNameWithoutLogo() {
        // Without a logo, the hidden view falls back to showing the restaurant name.
        stub.site().getAsJsonObject("restaurant").remove("logo")
        stub.site().getAsJsonObject("restaurant").addProperty("restaurant_settings_id", 7)
        launch(13)
        compose.waitForText("Garden Table")
    }

    @Test
    fun hiddenScreenShowsFallbackWithoutRestaurant() {
        // With no restaurant at all, the generic hidden text shows.
        stub.site().remove("restaurant")
        launch(13)
        awaitMain(stepMs = 100, compose = compose) { compose.onAllNodesWithText("Screen Hidden").fetchSemanticsNodes().isNotEmpty() }
    }
}
